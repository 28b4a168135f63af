/*
 * Sport session access with list, lookup, create, create-or-update, update and delete-by-id
 * operations declared without checked exceptions, next to the throwing shared ones.
 */
package com.garravex.smartble.common.dao;

import com.garravex.smartble.common.entity.Sport;

import java.util.List;

public interface ISportDao extends IBaseDao<Sport> {

    List<Sport> queryAll();

    Sport querySportById(final int id);

    void createSport(Sport sport);

    void createOrUpdateSport(Sport sport);

    int updateSport(final Sport sport);

    int deleteById(final int id);

}

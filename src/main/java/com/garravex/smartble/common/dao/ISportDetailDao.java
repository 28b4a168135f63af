/*
 * Sport detail access: it deletes or lists the details of one sport id, returns detail lists from
 * count queries with or without a type filter, and creates a location detail.
 */
package com.garravex.smartble.common.dao;

import com.garravex.smartble.common.entity.SportDetail;

import java.util.List;

public interface ISportDetailDao extends IBaseDao<SportDetail>  {
     int deleteBySportId(final int sportId);



     List<SportDetail> queryBySportId(final int sportId);
     List<SportDetail> querySportCount(final int type);
     List<SportDetail> querySportCount();

    void createSportLocation(SportDetail sportLocation);



}

/*
 * SOS phone entry access that adds a listing of every stored entry.
 */
package com.garravex.smartble.common.dao;

import com.garravex.smartble.common.entity.SosPhone;

import java.util.List;

public interface ISosPhoneDao extends IBaseDao<SosPhone> {
	List<SosPhone> queryForAll() throws Exception;
}

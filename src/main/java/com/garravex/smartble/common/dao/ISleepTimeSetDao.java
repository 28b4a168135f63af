/*
 * Sleep time setting access that adds a lookup of one setting by a time string.
 */
package com.garravex.smartble.common.dao;

import com.garravex.smartble.common.entity.SleepTimeSet;

public interface ISleepTimeSetDao extends IBaseDao<SleepTimeSet> {

	SleepTimeSet queryDate(String time);


}

/*
 * Declares alarm-clock data access: the shared entity operations plus fetching every stored alarm.
 */
package com.garravex.smartble.common.dao;

import com.garravex.smartble.common.entity.AlarmClock;

import java.util.List;

public interface IAlarmClockDao extends IBaseDao<AlarmClock> {
	List<AlarmClock> queryForAll() throws Exception;
}

package com.garravex.smartble.common.dao;

import com.garravex.smartble.common.entity.RecordSleep;
import com.garravex.smartble.uwatch.ChartShowType;

import java.util.List;

/**
 * DAO for sleep records, keyed by a record date string.
 */
public interface IRecordSleepDao extends IBaseDao<RecordSleep> {
	RecordSleep queryByRecordDt(String dt);

	int deleteByTm(String dt);

	/**
	 * Overrides the base create without a checked exception.
	 */
	int create(RecordSleep recordSleep);

	List<RecordSleep> sumSleepList(String time, ChartShowType type);

	int sumTotalScores(ChartShowType type, String time);

	/**
	 * Counts the time's entries (year or month by chartPeriod) with a score of 8 or more.
	 */
	int total8Scores(String time, int chartPeriod);

	int totalSleepDay(String time, int chartPeriod);

}

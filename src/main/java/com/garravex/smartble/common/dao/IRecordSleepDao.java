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
	 * Counts entries for the time that meet the given score.
	 */
	int total8Scores(String time, int score);

	int totalSleepDay(String time, int score);

}

/*
 * Data access for step and sleep records. It maps raw SQL to records and sums steps or lists them
 * for a ChartShowType period at a given time. It also gives yearly totals of steps, sport days and
 * days meeting a caller-supplied target. Sleep records can be fetched by time string, by id range,
 * or for a time window.
 */
package com.garravex.smartble.common.dao;

import com.garravex.smartble.common.entity.Record;
import com.garravex.smartble.uwatch.ChartShowType;

import java.util.List;

public interface IRecordDao extends IBaseDao<Record> {
	List<Record> execRecordSql(String sql) throws Exception;

	String queryActivityTm() throws Exception;

	String queryActivityTm(ChartShowType type, String time) throws Exception;

	int sumTotalStep(ChartShowType type, String time) throws Exception;

	List<Record> sumStepList(ChartShowType type, String time) throws Exception;

	int sumTodayTotalStep() throws Exception;

	int totalStepsByYear(String year) throws Exception;

	int totalSportDaysByYear(String year) throws Exception;

	int completeTargetByYear(String year, int target) throws Exception;

	List<Record> queryByTm(String time) throws Exception;

	List<Record> querySleepById(int startId, int endId) throws Exception;

	List<Record> sleepDataForTime(final String time, final String startTime, final String endTime) throws Exception;

	List<Record> sleepDataSet(final String time, final String startTime, final String endTime) throws Exception;

	List<Record> sleepDataAuto(final String time) throws Exception;
}

package com.garravex.smartble.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The sleep window ("HH:mm" start and end) that applies to the day in queryTime.
 */
@DatabaseTable(tableName = "tb_sleep_time_set")
public class SleepTimeSet {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String queryTime;

	@DatabaseField
	private String startSleepTime;

	@DatabaseField
	private String endSleepTime;

	/**
	 * ORMLite builds rows through this no-argument constructor.
	 */
	public SleepTimeSet() {
		super();
	}

	/**
	 * This sets every column as given, the id included.
	 */
	public SleepTimeSet(int id, String queryTime, String startSleepTime, String endSleepTime) {
		super();
		this.id = id;
		this.queryTime = queryTime;
		this.startSleepTime = startSleepTime;
		this.endSleepTime = endSleepTime;
	}
}

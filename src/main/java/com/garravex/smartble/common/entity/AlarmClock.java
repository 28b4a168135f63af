/*
 * ORMLite entity mapped to table tb_alarm_clock. Each row holds one alarm's hour and minute, a
 * repeat mode and two text fields. It is Serializable, so a whole alarm can be handed between
 * components. The five-argument constructor fills every column except id, which the database
 * assigns on insert.
 */
package com.garravex.smartble.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_alarm_clock")
public class AlarmClock implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * generatedId makes the database assign the key when the row is created. An object built with
	 * the five-argument constructor keeps 0 here until then.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private int hour;

	@DatabaseField
	private int minute;

	/**
	 * Meant to hold one of the REPEAT_ constants below, but nothing in this class limits the value
	 * to them.
	 */
	@DatabaseField
	private int repeat;

	@DatabaseField
	private String cnInfo;

	@DatabaseField
	private String enInfo;

	public static final int REPEAT_ONCE = 0;
	public static final int REPEAT_EVERYDAY = 1;
	public static final int REPEAT_MON2FRI = 2;
	public static final int REPEAT_CUSTOM = 3;	// 自定義

	/**
	 * ORMLite calls this no-argument constructor when it builds an object from a queried row.
	 */
	public AlarmClock() {
		super();
	}

	public AlarmClock(int hour, int minute, int repeat, String cnInfo, String enInfo) {
		super();
		this.hour = hour;
		this.minute = minute;
		this.repeat = repeat;
		this.cnInfo = cnInfo;
		this.enInfo = enInfo;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public int getMinute() {
		return minute;
	}
	public void setMinute(int minute) {
		this.minute = minute;
	}
	public int getRepeat() {
		return repeat;
	}
	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}
	public String getCnInfo() {
		return cnInfo;
	}
	public void setCnInfo(String cnInfo) {
		this.cnInfo = cnInfo;
	}
	public String getEnInfo() {
		return enInfo;
	}
	public void setEnInfo(String enInfo) {
		this.enInfo = enInfo;
	}

	@Override
	public String toString() {
		return "AlarmClock{" +
				"id=" + id +
				", hour=" + hour +
				", minute=" + minute +
				", repeat=" + repeat +
				", cnInfo='" + cnInfo + '\'' +
				", enInfo='" + enInfo + '\'' +
				'}';
	}
}

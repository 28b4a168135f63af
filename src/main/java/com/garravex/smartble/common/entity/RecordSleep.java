/*
 * ORMLite entity for tb_record_sleep holding one sleep summary. It stores a range given by two
 * record ids, counts of deep sleep, light sleep and wake-ups, a score and a date string. Unlike
 * the other entities here it does not implement Serializable, so it cannot be placed in an Intent
 * as a Serializable extra. The two constructors differ only in the id. The seven-argument one
 * suits new rows whose id the database generates; the eight-argument one carries an existing id,
 * as needed for an update.
 */
package com.garravex.smartble.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="tb_record_sleep")
public class RecordSleep {
	
	@DatabaseField(generatedId = true)
	private int id;
	
	/**
	 * Holds the id of a record row as a plain int, not an ORMLite foreign field. Nothing in the
	 * table keeps it pointing at a row that exists; the same holds for endRecordId.
	 */
	@DatabaseField
	private int startRecordId;
	
	@DatabaseField
	private int endRecordId;
	
	@DatabaseField
	private int deepSleepCnt;

	@DatabaseField
	private int lightSleepCnt;

	@DatabaseField
	private int wakeupCnt;
	
	@DatabaseField
	private int score;

	@DatabaseField
	private String recordDt;

	public RecordSleep() {
		super();
	}
	
	/**
	 * Leaves id at 0 so that create lets the database generate it.
	 */
	public RecordSleep(int startRecordId, int endRecordId, int deepSleepCnt, int lightSleepCnt, int wakeupCnt, int score, String recordDt) {
		super();
		this.startRecordId = startRecordId;
		this.endRecordId = endRecordId;
		this.deepSleepCnt = deepSleepCnt;
		this.lightSleepCnt = lightSleepCnt;
		this.wakeupCnt = wakeupCnt;
		this.score = score;
		this.recordDt = recordDt;
	}

	public RecordSleep(int id, int startRecordId, int endRecordId, int deepSleepCnt, int lightSleepCnt, int wakeupCnt, int score, String recordDt) {
		super();
		this.id = id;
		this.startRecordId = startRecordId;
		this.endRecordId = endRecordId;
		this.deepSleepCnt = deepSleepCnt;
		this.lightSleepCnt = lightSleepCnt;
		this.wakeupCnt = wakeupCnt;
		this.score = score;
		this.recordDt = recordDt;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStartRecordId() {
		return startRecordId;
	}

	public void setStartRecordId(int startRecordId) {
		this.startRecordId = startRecordId;
	}

	public int getEndRecordId() {
		return endRecordId;
	}

	public void setEndRecordId(int endRecordId) {
		this.endRecordId = endRecordId;
	}

	public int getDeepSleepCnt() {
		return deepSleepCnt;
	}

	public void setDeepSleepCnt(int deepSleepCnt) {
		this.deepSleepCnt = deepSleepCnt;
	}

	public int getLightSleepCnt() {
		return lightSleepCnt;
	}

	public void setLightSleepCnt(int lightSleepCnt) {
		this.lightSleepCnt = lightSleepCnt;
	}

	public int getWakeupCnt() {
		return wakeupCnt;
	}

	public void setWakeupCnt(int wakeupCnt) {
		this.wakeupCnt = wakeupCnt;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getRecordDt() {
		return recordDt;
	}

	public void setRecordDt(String recordDt) {
		this.recordDt = recordDt;
	}
}

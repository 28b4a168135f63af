/*
 * ORMLite entity for tb_record: one step count with a mode value and a time string. It is
 * Serializable so it can be passed between components. The three-argument constructor leaves id at
 * 0 until the database assigns it on create.
 */
package com.garravex.smartble.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName="tb_record")
public class Record implements Serializable{
	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField
	private int steps;

	@DatabaseField
	private int mode;
	
	@DatabaseField
	private String recordTm;
	
	/**
	 * ORMLite needs this no-argument constructor to build objects from query results.
	 */
	public Record() {
	}

	public Record(int steps, int mode, String recordTm) {
		super();
		this.steps = steps;
		this.mode = mode;
		this.recordTm = recordTm;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getRecordTm() {
		return recordTm;
	}

	public void setRecordTm(String recordTm) {
		this.recordTm = recordTm;
	}

	@Override
	public String toString() {
		return "Record [id=" + id + ", steps=" + steps + ", mode=" + mode + ", recordTm=" + recordTm + "]";
	}

}

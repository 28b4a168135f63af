/*
 * ORMLite entity for tb_version that pairs an app version number and a firmware version number
 * with a model value and a mustMatch flag, all stored as ints. It is not Serializable. The
 * four-argument constructor leaves id unset so the database assigns it on create.
 */
package com.garravex.smartble.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="tb_version")
public class Version {
	
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private int appVersion;
	
	@DatabaseField
	private int fwVersion;

	/**
	 * The column default is 0. Objects built with the no-argument constructor also hold 0 here,
	 * since Java initialises int fields to 0.
	 */
	@DatabaseField(defaultValue = "0")
	private int mustMatch;
	
	@DatabaseField
	private int model;

	public Version() {
	}

	public Version(int appVersion, int fwVersion, int mustMatch, int model) {
		super();
		this.appVersion = appVersion;
		this.fwVersion = fwVersion;
		this.mustMatch = mustMatch;
		this.model = model;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(int appVersion) {
		this.appVersion = appVersion;
	}

	public int getFwVersion() {
		return fwVersion;
	}

	public void setFwVersion(int fwVersion) {
		this.fwVersion = fwVersion;
	}

	public int getMustMatch() {
		return mustMatch;
	}

	public void setMustMatch(int mustMatch) {
		this.mustMatch = mustMatch;
	}

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
	}
}

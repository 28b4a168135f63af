/*
 * ORMLite entity for tb_remind_me, one row per notification source. Each row has display names in
 * two languages, an isAlert flag and a url string. Rows are keyed by packageName, which the table
 * keeps unique. Both notification services look rows up by package name. Only
 * NotifyAccessibilityService reads isAlert itself before sending a reminder to the watch.
 */
package com.garravex.smartble.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_remind_me")
public class RemindMe implements Serializable{

	public static String REMIND_ANTILOST = "xsx_antilost";
	public static String REMIND_CALL = "call";
	public static String REMIND_MMS = "com.android.mms";

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String cnName;

	@DatabaseField
	private String enName;

	/**
	 * Creating a second row with the same package name fails. Null is allowed, because canBeNull
	 * is not set and defaults to true.
	 */
	@DatabaseField(unique = true)
	private String packageName;			// unique:包名不能重複

	/**
	 * 0 means no alert: NotifyAccessibilityService returns without queuing a command when it reads
	 * 0. The defaultValue applies to the column in the table definition.
	 */
	@DatabaseField(defaultValue = "0")
	private int isAlert;

	@DatabaseField
	private String url;

	public RemindMe() {
		super();
	}

	/**
	 * Takes an id, so the object can match a row that already exists, for example before an
	 * update.
	 */
	public RemindMe(int id, String cnName, String enName, String packageName, int isAlert, String url) {
		super();
		this.id = id;
		this.cnName = cnName;
		this.enName = enName;
		this.packageName = packageName;
		this.isAlert = isAlert;
		this.url = url;
	}

	/**
	 * Without an id, for new rows whose key the database generates.
	 */
	public RemindMe(String cnName, String enName, String packageName, int isAlert, String url) {
		super();
		this.cnName = cnName;
		this.enName = enName;
		this.packageName = packageName;
		this.isAlert = isAlert;
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getIsAlert() {
		return isAlert;
	}

	public void setIsAlert(int isAlert) {
		this.isAlert = isAlert;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "RemindMe{" +
				"id=" + id +
				", cnName='" + cnName + '\'' +
				", enName='" + enName + '\'' +
				", packageName='" + packageName + '\'' +
				", isAlert=" + isAlert +
				", url='" + url + '\'' +
				'}';
	}
}

/*
 * Stores one row per location fix in tb_sport_detail and renders it as a one-line JSON object.
 * Callers fill a fix through the setters, tie it to its Sport through sportId, and read the
 * figures back through the getters.
 */
package com.garravex.smartble.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Locale;

/**
 * One location fix of a sport session. provider is 1 for AMap and 2 for the platform GPS; loctime is
 * the fix time in milliseconds, systime the "yyyy-MM-dd HH:mm:ss" time it was recorded.
 */
@DatabaseTable(tableName = "tb_sport_detail")
public class SportDetail {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private int type;

	/**
	 * Holds the parent Sport's generated id, which is 0 until that Sport has been inserted, so a
	 * point stored before then would not match it.
	 */
	@DatabaseField
	private int sportId;

	@DatabaseField
	private double speed;

	@DatabaseField
	private double bearing;

	@DatabaseField
	private double accuracy;

	@DatabaseField
	private double lat;

	@DatabaseField
	private double lon;

	@DatabaseField
	private long loctime;

	@DatabaseField
	private String systime;

	@DatabaseField
	private int provider;

	/**
	 * ORMLite builds rows through this no-argument constructor; every field starts at 0 or null.
	 */
	public SportDetail() {
		super();
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSportId() {
		return sportId;
	}

	public void setSportId(int sportId) {
		this.sportId = sportId;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public double getBearing() {
		return bearing;
	}

	public void setBearing(double bearing) {
		this.bearing = bearing;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public long getLoctime() {
		return loctime;
	}

	public void setLoctime(long loctime) {
		this.loctime = loctime;
	}

	public String getSystime() {
		return systime;
	}

	public void setSystime(String systime) {
		this.systime = systime;
	}

	public int getProvider() {
		return provider;
	}

	public void setProvider(int provider) {
		this.provider = provider;
	}

	/**
	 * One JSON object per fix, as appended to the session's track file.
	 */
	public String toJson() {
		// Locale.US keeps the %d digits ASCII in every phone locale. The doubles go through %s,
		// that is Double.toString, which ignores the locale, so 31.2304 prints as 31.2304 and
		// 0.0001 as 1.0E-4, and both are valid JSON numbers.
		return String.format(Locale.US, "{\"id\":%d,\"type\":%d,\"sportId\":%d,\"provider\":%d,\"lat\":%s,\"lon\":%s,\"speed\":%s,"
				+ "\"bearing\":%s,\"accuracy\":%s,\"loctime\":%d,\"systime\":\"%s\"}",
				id, type, sportId, provider, lat, lon, speed, bearing, accuracy, loctime, systime);
	}

	@Override
	public String toString() {
		// Puts the class name in front of the same JSON, e.g. SportDetail{"id":3,...}, so a log
		// line shows the whole fix.
		return "SportDetail" + toJson();
	}
}

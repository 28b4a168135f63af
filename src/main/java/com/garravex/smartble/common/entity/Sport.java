package com.garravex.smartble.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One sport session; its points are the tb_sport_detail rows with this id as sportId.
 */
@DatabaseTable(tableName = "tb_sport")
public class Sport {

	/**
	 * This id is generated on create, and SportDetail.sportId refers to it.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String startTime;

	@DatabaseField
	private String endTime;

	@DatabaseField
	private int useTime;

	/**
	 * LocationService.SPORT_TYPE_RUN or SPORT_TYPE_CYCLING.
	 */
	@DatabaseField
	private int type;

	/**
	 * ORMLite builds rows through this no-argument constructor.
	 */
	public Sport() {
		super();
	}

	public Sport(String startTime, String endTime, int useTime, int type) {
		super();
		this.startTime = startTime;
		this.endTime = endTime;
		this.useTime = useTime;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	/**
	 * This allows the end time to be written after the session row already exists.
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}

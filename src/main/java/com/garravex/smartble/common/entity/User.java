/*
 * Persists the user's body data, unit, step goal and sleep window as one tb_user row. The field
 * initializers give a new User 170 cm, 60 kg, a 70 cm stride, age 25, 10000 steps and sleep from
 * 22:00 to 06:00. gender and unit start at 0, which means man and metric.
 */
package com.garravex.smartble.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The single user row (id 1, seeded by InitDatabase). Height, weight and stride are stored metric
 * (cm, kg, cm); unit 0 is metric and 1 US, gender 0 man and 1 woman; sleep times are "HH:mm".
 */
@DatabaseTable(tableName = "tb_user")
public class User {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private float height = 170;

	@DatabaseField
	private float weight = 60;

	/**
	 * Stored separately from height; setHeight does not touch it, so a changed height leaves the
	 * 70 cm default stride as it is.
	 */
	@DatabaseField
	private float stride = 70;

	@DatabaseField
	private int gender;

	@DatabaseField
	private int age = 25;

	@DatabaseField
	private int unit;

	@DatabaseField
	private int targetSteps = 10000;

	@DatabaseField
	private String sleepStartTime = "22:00";

	/**
	 * With the defaults the window wraps past midnight, from 22:00 to 06:00, so the end time can
	 * be earlier in the day than the start time.
	 */
	@DatabaseField
	private String sleepEndTime = "06:00";

	public User() {
		super();
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public float getStride() {
		return stride;
	}

	public void setStride(float stride) {
		this.stride = stride;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * No setter exists here, so age stays 25 unless ORMLite loads a different stored value.
	 */
	public int getAge() {
		return age;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public int getTargetSteps() {
		return targetSteps;
	}

	public void setTargetSteps(int targetSteps) {
		this.targetSteps = targetSteps;
	}

	public String getSleepStartTime() {
		return sleepStartTime;
	}

	public void setSleepStartTime(String sleepStartTime) {
		this.sleepStartTime = sleepStartTime;
	}

	public String getSleepEndTime() {
		return sleepEndTime;
	}

	public void setSleepEndTime(String sleepEndTime) {
		this.sleepEndTime = sleepEndTime;
	}

	@Override
	public String toString() {
		// Lists every persisted column, id included.
		return "User{id=" + id + ", height=" + height + ", weight=" + weight + ", stride=" + stride
				+ ", gender=" + gender + ", age=" + age + ", unit=" + unit + ", targetSteps=" + targetSteps
				+ ", sleepStartTime='" + sleepStartTime + "', sleepEndTime='" + sleepEndTime + "'}";
	}
}

/*
 * Maps each SOS contact to a row of tb_sos_phone, with a generated id and the name and number as
 * given.
 */
package com.garravex.smartble.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One SOS contact picked from the address book.
 */
@DatabaseTable(tableName = "tb_sos_phone")
public class SosPhone {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String name;

	@DatabaseField
	private String phone;

	/**
	 * ORMLite needs the no-argument constructor to build the rows it reads back.
	 */
	public SosPhone() {
		super();
	}

	/**
	 * id stays 0 until ORMLite inserts the row and fills in the generated key.
	 */
	public SosPhone(String name, String phone) {
		super();
		this.name = name;
		this.phone = phone;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}
}

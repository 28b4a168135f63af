package com.garravex.smartble.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One address that receives the SOS mail; MailDao looks rows up by the name column.
 */
@DatabaseTable(tableName = "tb_mail")
public class Mail {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String name;

	/**
	 * ORMLite builds rows through this no-argument constructor.
	 */
	public Mail() {
		super();
	}

	/**
	 * The id stays 0 until ORMLite generates it on create.
	 */
	public Mail(String name) {
		super();
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

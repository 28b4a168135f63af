/*
 * ORMLite entity for tb_persistent_ble that stores a remembered Bluetooth LE device by name and
 * MAC address, together with how far history syncing has got. The unique address column allows one
 * row per device. bleSDK has no DatabaseField annotation, so it lives only in memory and in Java
 * serialization. It is never written to or read from the table.
 */
package com.garravex.smartble.common.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_persistent_ble")
public class PersistentBle implements Serializable{
	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String syncTm;					// 歷史數據最後一次同步時間

	/**
	 * Initialised to 0 for objects made by either constructor. A row read back gets whatever value
	 * the column holds.
	 */
	@DatabaseField
	private int syncIdx = 0;				// 歷史數據同步到第幾包

	@DatabaseField
	private String name;					// 設備名稱(藍牙廣播)

	/**
	 * canBeNull=false and unique=true make the table reject a row with no address, or with an
	 * address already stored. Creating a duplicate device therefore fails.
	 */
	@DatabaseField(canBeNull = false, unique = true)
	private String address;					// MAC地址

	/**
	 * Not a database column, so an object loaded by a query always has 0 here, whatever value was
	 * used when the row was created.
	 */
	private int bleSDK;							// 對應的Android的藍芽SDK

	public PersistentBle() {
		super();
	}

	public PersistentBle(String name, String address, int bleSDK) {
		super();
		this.name = name;
		this.address = address;
		this.bleSDK = bleSDK;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSyncIdx() {
		return syncIdx;
	}

	public void setSyncIdx(int syncIdx) {
		this.syncIdx = syncIdx;
	}

	public String getSyncTm() {
		return syncTm;
	}

	public void setSyncTm(String syncTm) {
		this.syncTm = syncTm;
	}

	public int getBleSDK() {
		return bleSDK;
	}

	public void setBleSDK(int bleSDK) {
		this.bleSDK = bleSDK;
	}

	@Override
	public String toString() {
		return "PersistentBle{" +
				"id=" + id +
				", bleSDK=" + bleSDK +
				", address='" + address + '\'' +
				", name='" + name + '\'' +
				", syncIdx=" + syncIdx +
				", syncTm='" + syncTm + '\'' +
				'}';
	}
}

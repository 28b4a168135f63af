/*
 * Persists the remembered Bluetooth device record; its create, update, delete and single-record
 * lookup are declared without checked exceptions, unlike the shared operations.
 */
package com.garravex.smartble.common.dao;

import com.garravex.smartble.common.entity.PersistentBle;

public interface IPersistentBleDao extends IBaseDao<PersistentBle> {
	int deleteBle(PersistentBle ble);

	int updateBle(PersistentBle ble);

	void createBle(PersistentBle ble);

	PersistentBle queryBle();

}

/*
 * Keeps the remembered Bluetooth device rows, matched by their address column. Create, update,
 * delete and lookup each catch every exception and print it. They then return nothing, 0 rows or
 * null, so a caller sees a failure only through that return value.
 */
package com.garravex.smartble.common.dao.impl;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.garravex.smartble.common.dao.IPersistentBleDao;
import com.garravex.smartble.common.entity.PersistentBle;
import com.garravex.smartble.uwatch.utils.L;

import java.util.List;

public class PersistentBleDao extends BaseDaoImpl<PersistentBle> implements IPersistentBleDao {
    public PersistentBleDao(Context context, Class<PersistentBle> clazz) {
        super(context, clazz);
    }

    @Override
    public void createBle(PersistentBle ble) {
        // A failed insert is only printed; the method has no result to report it to the caller.
        try {
            getDao().create(ble);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int updateBle(PersistentBle ble) {
        int rows = 0;

        // The address is the key: a device with no stored row updates nothing and returns 0, and
        // no row is inserted.
        try {
            UpdateBuilder<PersistentBle, Integer> updateBuilder = getDao().updateBuilder();
            // Matches the row by the device's address and writes its name and sync point.
            updateBuilder.where().eq("address", new SelectArg(ble.getAddress()));
            // SelectArg binds the value as a statement parameter instead of placing it in the SQL
            // text. syncIdx is passed as a plain value.
            updateBuilder.updateColumnValue("name", new SelectArg(ble.getName()));
            updateBuilder.updateColumnValue("syncIdx", ble.getSyncIdx());
            updateBuilder.updateColumnValue("syncTm", new SelectArg(ble.getSyncTm()));
            rows = updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    @Override
    public int deleteBle(PersistentBle ble) {
        // A null device deletes nothing. Otherwise every row with the same address is removed and
        // the number of removed rows is returned.
        if (ble == null) {
            return 0;
        }
        int rows = 0;
        try {

            DeleteBuilder<PersistentBle, Integer> deleteBuilder = getDao()
                    .deleteBuilder();
            deleteBuilder.where().eq("address", ble.getAddress());
            rows = deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    @Override
    public PersistentBle queryBle() {
        PersistentBle persistentBle = null;
        try {
            // The whole table is read and only the first row is used, in whatever order the query
            // yields. With several stored devices the rest are ignored, and an empty table gives
            // null.
            List<PersistentBle> list = getDao().queryForAll();
            if (list != null && list.size() > 0) {
                // The chosen row is logged through L.e before it is returned.
                L.e(list.get(0).toString());
                persistentBle = list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return persistentBle;
    }

}

/*
 * Concrete DAO base for one entity class, fixed at construction. It looks up the ORMLite Dao for
 * that class from the shared DatabaseHelper on first use and reuses it afterwards.
 */
package com.garravex.smartble.common.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class BaseDaoImpl<T> extends AbstractBaseDao<T> {
    private Context mContext;
    private Class<T> clazz;

    /**
     * The map is per instance and every lookup uses the same clazz key, so it holds at most one
     * entry. Each new DAO object therefore fetches its Dao once more from the helper.
     */
    private Map<Class<T>, Dao<T, Integer>> mDaoMap = new HashMap<Class<T>, Dao<T, Integer>>();

    public BaseDaoImpl(Context context, Class<T> clazz) {
        super(context);
        this.mContext = context;
        this.clazz = clazz;
    }

    @Override
    public Dao<T, Integer> getDao() throws SQLException {
        Dao<T, Integer> dao = mDaoMap.get(clazz);
        if (dao == null) {
            // The helper is the process-wide singleton, so every DAO class resolves its table
            // against the same database.
            dao = DatabaseHelper.getInstance(mContext).getDao(clazz);
            mDaoMap.put(clazz, dao);
        }
        return dao;
    }

}

/*
 * Creates, updates, reads and deletes Sport rows by id through the inherited ORMLite DAO. Each
 * method catches its own failure, prints it and returns 0, null or nothing, so callers never see
 * an exception.
 */
package com.garravex.smartble.common.dao.impl;

import android.content.Context;

import com.garravex.smartble.common.dao.ISportDao;
import com.garravex.smartble.common.entity.Sport;

import java.sql.SQLException;
import java.util.List;

public class SportDao extends BaseDaoImpl<Sport> implements ISportDao {

    public SportDao(Context mContext, Class<Sport> mClass) {
        super(mContext, mClass);
    }

    @Override
    public void createSport(Sport sport) {
        try {
            getDao().create(sport);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int updateSport(Sport sport) {
        try {
            // Returns the number of rows changed, which is 0 when no row has the sport's id or
            // when the update throws.
            return getDao().update(sport);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void createOrUpdateSport(Sport sport) {
        try {
            Sport sportQuery;
            //已存在则更新，否则插入
            sportQuery = querySportById(sport.getId());
            if (sportQuery != null) {
                update(sport);
            } else {
                create(sport);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Sport querySportById(int sportId) {
        try {
            return getDao().queryForId(sportId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<Sport> queryAll() {
        try {
            // Returns null rather than an empty list when the query fails, so callers must check
            // for null.
            return getDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int deleteById(int sportId) {
        try {
            return getDao().deleteById(sportId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }
}

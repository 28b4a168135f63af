/*
 * Alarm-clock DAO on BaseDaoImpl. Its one addition returns every AlarmClock row through the cached
 * ORMLite Dao, or an empty list when the table has none.
 */
package com.garravex.smartble.common.dao.impl;

import android.content.Context;

import com.garravex.smartble.common.dao.IAlarmClockDao;
import com.garravex.smartble.common.entity.AlarmClock;

import java.util.List;

public class AlarmClockDao extends BaseDaoImpl<AlarmClock> implements IAlarmClockDao {

    /**
     * The class argument selects the table; InitDatabase passes AlarmClock.class.
     */
    public AlarmClockDao(Context context, Class<AlarmClock> clazz) {
        super(context, clazz);
    }

    @Override
    public List<AlarmClock> queryForAll() throws Exception {
        return getDao().queryForAll();
    }

}

/*
 * Looks up the sleep-time window saved for one exact queryTime value in tb_sleep_time_set. It maps
 * the first raw row into a SleepTimeSet, or returns null when nothing matches or the query fails.
 */
package com.garravex.smartble.common.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.garravex.smartble.common.dao.ISleepTimeSetDao;
import com.garravex.smartble.common.entity.SleepTimeSet;
import com.garravex.smartble.uwatch.utils.AndroidUtils;

import java.util.List;

public class SleepTimeSetDao extends BaseDaoImpl<SleepTimeSet> implements ISleepTimeSetDao {

    public SleepTimeSetDao(Context mContext, Class<SleepTimeSet> mClass) {
        super(mContext, mClass);
    }

    @Override
    public SleepTimeSet queryDate(String currentTime) {
        SleepTimeSet mSleepTimeSet = null;
        try {
            Dao<SleepTimeSet, Integer> mDao = getDao();

            // queryTime must equal currentTime exactly, with no prefix matching, so both must be
            // written in the same format.
            String sql = "select id,startSleepTime,endSleepTime,queryTime from tb_sleep_time_set where queryTime = ?";
            List<String[]> sleepTimeSets = mDao.queryRaw(sql, currentTime).getResults();
            String[] sleepTimeSetArr;
            int id;
            String endSleepTime;
            String startSleepTime;
            String queryTime;
            if (sleepTimeSets.size() > 0) {
                sleepTimeSetArr = sleepTimeSets.get(0);//获取对应结果数组，然后根据顺序取值，强转为相应对象
                id = AndroidUtils.string2Int(sleepTimeSetArr[0]);
                startSleepTime = sleepTimeSetArr[1];
                endSleepTime = sleepTimeSetArr[2];
                queryTime = sleepTimeSetArr[3];
                // The constructor takes queryTime second, followed by the start and end times,
                // which differs from the select order.
                mSleepTimeSet = new SleepTimeSet(id, queryTime, startSleepTime, endSleepTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mSleepTimeSet;
    }

}

/*
 * Stores GPS track points for sports in tb_sport_detail, each tagged with a sportId and a type.
 * Both querySportCount variants group points by sportId to get one representative point per sport,
 * and toSportDetailList maps their raw string rows into SportDetail objects by column position.
 * Point-level reads and deletes go by sportId through the ORMLite DAO, and failures return null or
 * 0.
 */
package com.garravex.smartble.common.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.garravex.smartble.common.dao.ISportDetailDao;
import com.garravex.smartble.common.entity.SportDetail;
import com.garravex.smartble.uwatch.utils.AndroidUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SportDetailDao extends BaseDaoImpl<SportDetail> implements ISportDetailDao {

    public SportDetailDao(Context mContext, Class<SportDetail> mClass) {
        super(mContext, mClass);
    }

    @Override
    public List<SportDetail> queryBySportId(int sportId) {
        try {
            return getDao().queryForEq("sportId", sportId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按 sportId 分组，每组取一条记录
     */
    @Override
    public List<SportDetail> querySportCount() {
        try {
            // SQLite allows the ungrouped columns here and fills them from one row of each sportId
            // group, so each result stands for one sport. The trailing count column is never read,
            // because the mapper stops at index 9.
            String sql = "select id,type,sportId,speed,bearing,accuracy,lat,lon,loctime,systime, count(distinct sportId) from tb_sport_detail group by sportId;";
            return toSportDetailList(getDao().queryRaw(sql));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<SportDetail> querySportCount(int type) {
        try {
            // type is an int and is appended straight into the SQL text rather than bound as an
            // argument.
            String sql = "select id,type,sportId,speed,bearing,accuracy,lat,lon,loctime,systime, count(distinct sportId) from tb_sport_detail where type = " + type + " group by sportId;";
            return toSportDetailList(getDao().queryRaw(sql));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void createSportLocation(SportDetail sportLocation) {
        try {
            getDao().create(sportLocation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int deleteBySportId(int sportId) {
        try {
            DeleteBuilder<SportDetail, Integer> sdBuilder = getDao().deleteBuilder();
            sdBuilder.where().eq("sportId", sportId);
            // Returns how many points were removed for that sport, or 0 when there were none or
            // the delete failed.
            return sdBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 把 GenericRawResults<String[]> 转为对象列表
     *
     * @param result GenericRawResults<String[]>
     * @return SportDetail 列表
     * @throws SQLException          .
     */
    private List<SportDetail> toSportDetailList(GenericRawResults<String[]> result) throws SQLException {
        // A null result gives null, while an empty result gives an empty list.
        if (result == null) {
            return null;
        }
        List<SportDetail> sportDetails = new ArrayList<>();
        List<String[]> sportDetailList = result.getResults();
        String[] queryArray;
        SportDetail mSportDetail;
        for (int i = 0; i < sportDetailList.size(); i++) {
            queryArray = sportDetailList.get(i);
            mSportDetail = new SportDetail();
            mSportDetail.setId(AndroidUtils.string2Int(queryArray[0]));
            mSportDetail.setType(AndroidUtils.string2Int(queryArray[1]));
            mSportDetail.setSportId(AndroidUtils.string2Int(queryArray[2]));
            mSportDetail.setSpeed(AndroidUtils.string2Double(queryArray[3]));
            mSportDetail.setBearing(AndroidUtils.string2Double(queryArray[4]));
            mSportDetail.setAccuracy(AndroidUtils.string2Double(queryArray[5]));
            mSportDetail.setLat(AndroidUtils.string2Double(queryArray[6]));
            mSportDetail.setLon(AndroidUtils.string2Double(queryArray[7]));
            // loctime is parsed with Long.valueOf, unlike the other columns, so a null or
            // non-numeric value throws NumberFormatException. The querySportCount callers catch it
            // and return null.
            mSportDetail.setLoctime(Long.valueOf(queryArray[8]));
            mSportDetail.setSystime(queryArray[9]);
            sportDetails.add(mSportDetail);
        }
        return sportDetails;
    }
}

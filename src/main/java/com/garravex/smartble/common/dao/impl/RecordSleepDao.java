/*
 * Stores nightly sleep summaries in tb_record_sleep and answers the chart queries over them. Most
 * reads select rows by a LIKE prefix on the recordDt text, while the default chart type uses a
 * seven-day window built with SQLite's datetime function. create first removes the first row whose
 * recordDt starts with the new record's recordDt, then inserts. Each query method catches its own
 * database failure, prints it and falls back to 0, null or an empty or partial list, so callers
 * cannot tell an error from having no data.
 */
package com.garravex.smartble.common.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garravex.smartble.common.dao.IRecordSleepDao;
import com.garravex.smartble.common.entity.RecordSleep;
import com.garravex.smartble.uwatch.ChartShowType;
import com.garravex.smartble.uwatch.utils.AndroidUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RecordSleepDao extends BaseDaoImpl<RecordSleep> implements IRecordSleepDao {
    //深度睡眠code值
    public static final int SLEEP_DEEP_STEP = 0;
    //浅度睡眠code值
    public static final int SLEEP_LIGHT_STEP = 10;

    public RecordSleepDao(Context mContext, Class<RecordSleep> mClass) {
        super(mContext, mClass);
    }


    /**
     * Deletes every row whose recordDt lies between minutTm and the current time formatted with
     * AndroidUtils.DATETIME. The between test is inclusive at both ends and compares text, so
     * minutTm must use the same layout as recordDt. Returns the deleted count, or 0 when the
     * delete throws.
     */
    @Override
    public int deleteByTm(String minutTm) {
        String now = AndroidUtils.systemTimeMillis2Date(AndroidUtils.DATETIME);
        int effectCount = 0;
        try {
            Dao<RecordSleep, Integer> mDao = getDao();
            DeleteBuilder<RecordSleep, Integer> db = mDao.deleteBuilder();
            //删除条件：recordDt 在 minutTm 与当前时间之间
            Where<RecordSleep, Integer> where = db.where();
            where.between("recordDt", minutTm, now);
            effectCount = db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return effectCount;
    }

    /**
     * Replaces rather than adds. A row whose recordDt starts with the new record's recordDt is
     * looked up and deleted first, then the new record is inserted. Only that first match is
     * deleted, so any further rows with the same prefix stay. Returns the DAO's inserted row
     * count, or 0 if any step throws.
     */
    @Override
    public int create(RecordSleep recordSleep) {
        try {
            String recordDt = recordSleep.getRecordDt();
            RecordSleep existing = queryByRecordDt(recordDt);
            if (existing != null) {
                getDao().delete(existing);
            }
            return getDao().create(recordSleep);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Matches recordDt by prefix with LIKE, so a date-only argument also finds rows that carry a
     * time part, and any % or _ in the argument acts as a wildcard. With no ORDER BY, the row
     * returned among several matches is whichever the database lists first. Null means no match or
     * a query error.
     */
    @Override
    public RecordSleep queryByRecordDt(String recordDt) {
        try {
            QueryBuilder<RecordSleep, Integer> recordQb = getDao().queryBuilder();
            recordQb.where().like("recordDt", recordDt + "%");
            List<RecordSleep> recordList = recordQb.query();
            if (recordList != null && recordList.size() > 0) {
                return recordList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询总天数统计：年/月/日
     *
     * @param currDate    时间
     * @param chartPeriod 指导周期：1=年，2=月
     * @return 总天数
     */
    @Override
    public int totalSleepDay(String currDate, int chartPeriod) {
        // Cuts the date to its year (first 4 characters) or to year and month (first 7) so the
        // LIKE prefix covers the whole period. Any other chartPeriod keeps the full string, which
        // gives a per-day count. The cut runs outside the try, so a shorter string throws
        // StringIndexOutOfBoundsException to the caller.
        if (chartPeriod == 1) {//年
            currDate = currDate.substring(0, 4);
        } else if (chartPeriod == 2) {//月
            currDate = currDate.substring(0, 7);
        }
        String sql = "select count(*) as day from tb_record_sleep as r where recordDt like ?;";
        int totalDay = 0;
        try {
            GenericRawResults<String[]> results = getDao().queryRaw(sql, currDate + "%");
            // count(*) without GROUP BY yields a single row, so day[0] holds the number of
            // matching records as text.
            String[] day = results.getFirstResult();
            totalDay = AndroidUtils.string2Int(day[0]);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return totalDay;
    }

    /**
     * 查询总天数达标：年/月/日
     *
     * @param currDate    时间
     * @param chartPeriod 指导周期：1=年，2=月
     * @return 得分不低于8的天数
     */
    @Override
    public int total8Scores(String currDate, int chartPeriod) {
        if (chartPeriod == 1) {//年
            currDate = currDate.substring(0, 4);
        } else if (chartPeriod == 2) {//月
            currDate = currDate.substring(0, 7);
        }
        // Uses the same period narrowing as totalSleepDay plus score>=8. For example, three rows
        // in the month scored 7, 8 and 9 give 2.
        String sql = "select count(*) as day from tb_record_sleep as r where recordDt like ? and score>=8;";
        int totalDay = 0;
        try {
            GenericRawResults<String[]> results = getDao().queryRaw(sql, currDate + "%");
            String[] day = results.getFirstResult();
            totalDay = AndroidUtils.string2Int(day[0]);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return totalDay;
    }

    /**
     * 查询每天时间段内睡眠数据
     *
     * @param dateStr   时间段内
     * @param chartType 类型
     * @return 每天时间段内睡眠数据
     */
    @Override
    public List<RecordSleep> sumSleepList(String dateStr, ChartShowType chartType) {
        String sql;
        String[] args;
        String day = "";
        // The switch picks both the SQL and its arguments. MONTH and YEAR use a LIKE prefix of 7
        // or 4 characters; every other type uses a window anchored on the first ten characters of
        // dateStr. Each cut throws to the caller if dateStr is shorter.
        switch (chartType) {
            case MONTH:
                day = dateStr.substring(0, 7);//"yyyy-MM"
                sql = "select id,startRecordId,endRecordId,deepSleepCnt,lightSleepCnt,wakeupCnt,recordDt,score from tb_record_sleep as r where " +
                        " recordDt like ?";
                args = new String[]{day + "%"};
                break;

            case YEAR:
                day = dateStr.substring(0, 4);//"yyyy"
                sql = "select id,startRecordId,endRecordId,deepSleepCnt,lightSleepCnt,wakeupCnt,recordDt,score from tb_record_sleep as r where " +
                        " recordDt like ?";
                args = new String[]{day + "%"};
                break;

            // The day is passed twice to datetime. The lower bound is one second after the start
            // of that day and the upper bound is one second after the start of the day seven days
            // later, with between inclusive. So a record stamped exactly at midnight of the first
            // day is left out, while one at midnight seven days on is kept.
            default:
                day = dateStr.substring(0, 10);//"yyyy-MM-dd"
                sql = "select id,startRecordId,endRecordId,deepSleepCnt,lightSleepCnt,wakeupCnt,recordDt,score from tb_record_sleep as r where " +
                        " recordDt  between datetime("
                        + "?,'start of day','+1 second') and datetime("
                        + "?,'start of day','+7 day','+1 second')";
                args = new String[]{day, day};
                break;
        }
        List<RecordSleep> recordSleeps = new ArrayList<>();
        try {
            // Raw results arrive as strings in the select column order, which is why the indexes
            // below are fixed; adding or reordering a selected column means changing every index.
            List<String[]> recordList = getDao().queryRaw(sql, args).getResults();
            String[] queryArray;
            int id;
            int startRecordId;
            int endRecordId;
            int deepSleepCnt;
            int lightSleepCnt;
            int wakeupCnt;
            String recordDt;
            int score;
            for (int i = 0; i < recordList.size(); i++) {
                queryArray = recordList.get(i);//获取对应结果数组，然后根据顺序取值，强转为相应对象
                id = AndroidUtils.string2Int(queryArray[0]);
                startRecordId = AndroidUtils.string2Int(queryArray[1]);
                endRecordId = AndroidUtils.string2Int(queryArray[2]);
                deepSleepCnt = AndroidUtils.string2Int(queryArray[3]);
                lightSleepCnt = AndroidUtils.string2Int(queryArray[4]);
                wakeupCnt = AndroidUtils.string2Int(queryArray[5]);
                recordDt = queryArray[6];
                score = AndroidUtils.string2Int(queryArray[7]);
                // The constructor takes score before recordDt, the reverse of their order in the
                // select.
                recordSleeps.add(new RecordSleep(id, startRecordId, endRecordId
                        , deepSleepCnt, lightSleepCnt, wakeupCnt, score, recordDt));
            }
        } catch (Exception e) {
            // Catching here keeps the rows already converted, so a failure part way through
            // returns a partial list.
            e.printStackTrace();
        }
        return recordSleeps;
    }

    /**
     * 查询总分
     *
     * @param chartType 类型
     * @param dateStr   时间段内
     * @return 睡眠总得分
     */
    @Override
    public int sumTotalScores(ChartShowType chartType, String dateStr) {
        int totalScore = 0;
        String sql;
        String[] args;
        switch (chartType) {

            case MONTH:
                 dateStr = dateStr.substring(0, 7);//"yyyy-MM"
                sql = "select sum(score) from tb_record_sleep as r where recordDt  like ?;";
                args = new String[]{dateStr + "%"};
                break;

            case YEAR:
                dateStr = dateStr.substring(0, 4);//"yyyy"
                sql = "select sum(score) from tb_record_sleep as r where recordDt  like ?;";
                args = new String[]{dateStr + "%"};
                break;

            // Unlike sumSleepList, this branch passes dateStr uncut to datetime(), so it must
            // already be a value SQLite can parse as a date or time.
            default:
                String day = dateStr;
                sql = "select sum(score) from tb_record_sleep as r where recordDt  between datetime("
                        + "?,'start of day','+1 second') and datetime("
                        + "?,'start of day','+7 day','+1 second');";
                args = new String[]{day, day};
                break;
        }

        try {
            GenericRawResults<String[]> recordList = getDao().queryRaw(sql, args);
            if (recordList != null) {
                // sum(score) yields at most one row. The null and length checks leave totalScore
                // at 0 when no row or column comes back.
                String[] recordArr = recordList.getFirstResult();//获取对应结果数组，然后根据顺序取值，强转为相应对象
                if (recordArr != null && recordArr.length > 0) {
                    totalScore = AndroidUtils.string2Int(recordArr[0]);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return totalScore;
    }
}

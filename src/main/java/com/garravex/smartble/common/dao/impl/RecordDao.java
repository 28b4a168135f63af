/*
 * Stores, merges and aggregates step and mode records in tb_record, the table behind the Record
 * entity, through the ORMLite DAO inherited from BaseDaoImpl. Writes merge by minute: a new record
 * updates any stored one whose recordTm shares its first 16 characters. Most reads build raw
 * SQLite text that selects rows by a recordTm string prefix (day, month or year) or by a between
 * range. They then turn the String[] rows back into Record objects or ints. The sleep methods
 * chain queries: they find a start row, then an end row with a higher id, then fetch the rows
 * whose ids lie between, so id order stands in for time order.
 */
package com.garravex.smartble.common.dao.impl;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garravex.smartble.common.dao.IRecordDao;
import com.garravex.smartble.common.entity.Record;
import com.garravex.smartble.uwatch.ChartShowType;
import com.garravex.smartble.uwatch.utils.AndroidUtils;
import com.garravex.smartble.uwatch.utils.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 记录历史库Dao实现类
 * <p>
 * 描述：提供数据库操作的具体实现
 */

public class RecordDao extends BaseDaoImpl<Record> implements IRecordDao {

    public RecordDao(Context context, Class<Record> sClass) {
        super(context, sClass);
    }


    @Override
    public void createOrUpdate(Record record) throws Exception {
        QueryBuilder<Record, Integer> mQueryBuilder = getDao().queryBuilder();
        // For a "yyyy-MM-dd HH:mm:ss" string this keeps "yyyy-MM-dd HH:mm", so the LIKE below
        // matches any stored row in the same minute; recordTm must have at least 16 characters or
        // substring throws.
        String recordTm = record.getRecordTm().substring(0, 16);
        Where<Record, Integer> where = mQueryBuilder.where();
        where.like("recordTm", recordTm + "%");
        List<Record> records = mQueryBuilder.query();
        // Only the first match is changed, and only its mode and steps are overwritten; its id and
        // stored recordTm stay as they were.
        if (records != null && records.size() > 0) {
            Record currRec = records.get(0);
            L.e("查询到有保存的历史数据：" + currRec.toString());
            currRec.setMode(record.getMode());
            currRec.setSteps(record.getSteps());
            update(currRec);
        } else {
            L.e("保存历史数据:" + record.toString());
            create(record);
        }
    }

    @Override
    public String queryActivityTm(ChartShowType showType, String today) throws Exception {
        String sql = "";
        switch (showType) {
            case DAY:
                L.e("query activity tm data:");
                // DAY counts only rows on that date with more than 10 steps and a mode of at least
                // 4.
                sql = "select count(*) as time from tb_record where recordTm like '" + today.substring(0, 10) + "%' and steps > 10 and mode>=4";
                break;
            case WEEK:
                L.e("query activity tm week:");
                // The week runs from 00:00 on the given day to 23:59:59 on its seventh day.
                String startTm = today.substring(0, 11) + "00:00";
                // today.substring(0, 11) keeps the date plus its trailing space, and getDate moves
                // six days forward to give a seven-day span.
                String endTm = AndroidUtils.getDate(today, 6, Calendar.DAY_OF_MONTH).substring(0, 10) + " 23:59:59";
                // Unlike DAY, the WEEK count has no steps or mode filter, so every row in the
                // range counts.
                sql = "select count(*) as time from tb_record where recordTm  between '" + startTm + "' and '" + endTm + "';";
                break;
            case MONTH:
                L.e("query activity tm month:");
                // Replaces the day with "01" to get the first day of the month given.
                startTm = today.substring(0, 8) + "01";
                // SQLite datetime gives the first of the month at 00:00:01 and the first of the
                // next month at 00:00:01; BETWEEN includes both ends.
                sql = "select count(*) as time from tb_record where recordTm between (select datetime('" + startTm + "','start of day','0 month','+1 second')) and (select datetime('" + startTm + "','start of day','+1 month','+1 second'));";
                break;
            case YEAR:
                break;
        }
        L.e("query activity sql:" + sql);
        GenericRawResults<String[]> genericRawResults = getDao().queryRaw(sql);
        int time = 0;
        if (genericRawResults != null) {
            String[] strings = genericRawResults.getFirstResult();
            if (strings != null) {
                time = AndroidUtils.string2Int(strings[0]);
            }
        }
        // Each counted row is worth three minutes: 25 rows give 75 minutes, then hour 1 and min
        // 15, formatted as "01:15".
        time = time * 3;
        int hour = time / 60;
        int min = time % 60;
        String activityTm = String.format("%02d:%02d", hour, min);
        return activityTm;
    }

    @Override
    public String queryActivityTm() throws Exception {
        // The current date and time is passed as the DAY case, which only uses its first ten
        // characters.
        String today = AndroidUtils.systemTimeMillis2Date(AndroidUtils.DATETIME);
        return queryActivityTm(ChartShowType.DAY, today);
    }


    @Override
    public List<Record> queryByTm(String tm) throws Exception {
        // Groups the matching rows by hour and sums their steps; id, mode and recordTm are bare
        // columns, so SQLite fills them from one row of each hour group. Column order is id, mode,
        // steps, recordTm.
        String sql = "select id,mode,sum(steps) as steps,recordTm,strftime('%H',recordTm) as hour from tb_record as r where recordTm like '" + tm + "%' group by hour;";
        List<Record> lst = new ArrayList<>();
        List<String[]> result = getDao().queryRaw(sql).getResults();
        for (int i = 0; i < result.size(); i++) {
            String[] arr = result.get(i);
            final int steps = AndroidUtils.string2Int(arr[2]);
            final int mode = AndroidUtils.string2Int(arr[1]);
            String date = arr[3];
            // The Record gets the hour's summed steps, the mode and recordTm from that group; the
            // id column is read by the query but not stored.
            Record record = new Record(steps, mode, date);
            lst.add(record);
        }
        L.e("queryByTm:" + sql);
        return lst;
    }

    @Override
    public int sumTodayTotalStep() throws Exception {
        String date = AndroidUtils.systemTimeMillis2Date(AndroidUtils.DATE);
        String sql = "select sum(steps) from tb_record where recordTm like '" + date + "%';";
        GenericRawResults<String[]> genericRawResults = getDao().queryRaw(sql);
        int steps = 0;
        if (genericRawResults != null) {
            String[] results = genericRawResults.getFirstResult();
            if (results != null && results.length > 0) {
                // The aggregate query yields one row whose first column is the sum.
                steps = AndroidUtils.string2Int(results[0]);
            }
        }
        return steps;
    }

    @Override
    public int sumTotalStep(ChartShowType showType, String today) {
        String sql = "";
        switch (showType) {
            case DAY:
                L.e("total step data:");
                sql = "select sum(steps) as steps from tb_record as r where recordTm like '" + today.substring(0, 10) + "%'";
                break;
            case WEEK:
                L.e("total step week:");
                String startTm = today.substring(0, 11) + "00:00";
                String endTm = AndroidUtils.getDate(today, 6, Calendar.DAY_OF_MONTH).substring(0, 10) + " 23:59:59";
                sql = "select sum(steps) as steps " + " from tb_record as r " + " where recordTm " + " between '" + startTm + "' and '" + endTm + "';";
                break;
            case MONTH:
                L.e("total step month:");
                startTm = today.substring(0, 8) + "01";
                sql = "select sum(steps) as steps " + " from tb_record as r " + " where " + " recordTm between (select datetime('" + startTm + "','start of day','0 month','+1 second')) and (select datetime('" + startTm + "','start of day','+1 month','+1 second'));";
                break;
            case YEAR:
                L.e("total step year:");
                startTm = today.substring(0, 4);
                // YEAR matches on the four-digit year prefix alone.
                sql = "select sum(steps) as steps from tb_record as r where recordTm like '" + startTm + "%'";
                break;
        }
        L.e("sumTotalStep:" + sql);
        int count = 0;
        try {
            GenericRawResults<String[]> genericRawResults = getDao().queryRaw(sql);
            if (genericRawResults != null) {
                String[] results = genericRawResults.getFirstResult();
                if (results != null && results.length > 0) {
                    count = AndroidUtils.string2Int(results[0]);
                }
            }
        } catch (Exception e) {
            // A failed query is only printed, so callers get 0 and cannot tell failure from an
            // empty period.
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public List<Record> sumStepList(ChartShowType showType, String today) throws Exception {
        String sql = "";
        switch (showType) {
            case DAY:
                sql = "select id,mode,sum(steps) as steps,recordTm,strftime('%H',recordTm) as hour from tb_record as r where recordTm like '" + today.substring(0, 10) + "%' group by hour;";
                L.e("记录天数1+" + sql);
                break;
            case WEEK:
                // WEEK takes seven days starting at 00:00:01 on the given day and groups them by
                // day of month, so each bucket is one day.
                sql = "select id,mode,sum(steps) as steps,recordTm,strftime('%d',recordTm) as hour from tb_record as r where  recordTm  between datetime('" + today + "','start of day','+1 second') and datetime('" + today + "','start of day','+7 day','+1 second') group by hour;";
                L.e("记录天数2:" + sql);
                break;
            case MONTH:
                // MONTH matches the "yyyy-MM" prefix and groups by day, giving up to 31 buckets.
                sql = "select id,mode,sum(steps) as steps,recordTm,strftime('%d',recordTm) as hour from tb_record as r where recordTm  like '" + today.substring(0, 7) + "%' GROUP BY hour;";
                L.e("记录天数4:" + sql);
                break;
            case YEAR:
                // YEAR groups by a "yyyy-MM-01" key, one bucket per month.
                sql = "select id,mode,sum(steps) as steps,recordTm,strftime('%Y-%m-01',recordTm) as hour from tb_record  as r where recordTm  like '" + today.substring(0, 4) + "%' GROUP BY hour;";
                L.e("记录天数3:" + sql);
                break;
        }
        List<Record> lst = new ArrayList<>();
        List<String[]> result = getDao().queryRaw(sql).getResults();
        for (int i = 0; i < result.size(); i++) {
            String[] arr = result.get(i);
            final int steps = AndroidUtils.string2Int(arr[2]);
            final int mode = AndroidUtils.string2Int(arr[1]);
            String date = arr[3];
            Record record = new Record(steps, mode, date);
            lst.add(record);
        }
        return lst;
    }

    @Override
    public int completeTargetByYear(String today, int targetSteps) throws Exception {
        int count = 0;
        // Grouping the year by "%m-%d" gives one row per calendar day, holding that day's step
        // total.
        String sql = "select id,mode,sum(steps) as steps,recordTm,strftime('%m-%d',recordTm) as hour from tb_record as r where recordTm  like '" + today.substring(0, 4) + "%' GROUP BY hour;";
        List<String[]> result = getDao().queryRaw(sql).getResults();
        for (int i = 0; i < result.size(); i++) {
            String[] arr = result.get(i);
            final int steps = AndroidUtils.string2Int(arr[2]);
            // The target counts as met when it is reached exactly: with a target of 8000 and daily
            // totals of 9000, 8000 and 500, the count is 2.
            if (steps >= targetSteps) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int totalStepsByYear(String date) throws Exception {
        int count = 0;
        String sql = "select sum(steps) as steps from tb_record as r where recordTm like'" + date.substring(0, 4) + "%';";
        GenericRawResults<String[]> genericRawResults = getDao().queryRaw(sql);
        if (genericRawResults != null) {
            String[] results = genericRawResults.getFirstResult();
            if (results != null && results.length > 0) {
                count = AndroidUtils.string2Int(results[0]);
            }
        }
        return count;
    }

    @Override
    public int totalSportDaysByYear(String date) throws Exception {
        // Each group is a date with at least one row of positive steps, so the number of result
        // rows is the number of active days.
        String sql = "select sum(steps) ,strftime('%Y-%m-%d',recordTm) as hour from tb_record as r where steps>0 and recordTm like '" + date.substring(0, 4) + "%' GROUP BY hour;";
        GenericRawResults<String[]> genericRawResults = getDao().queryRaw(sql);
        List<String[]> results = null;
        if (genericRawResults != null) {
            results = genericRawResults.getResults();
        }
        return results != null ? results.size() : 0;
    }

    @Override
    public List<Record> querySleepById(int startId, int endId) throws Exception {
        QueryBuilder<Record, Integer> db = getDao().queryBuilder();
        // Both bounds are inclusive, so the rows with startId and endId are returned too.
        db.where().ge("id", startId).and().le("id", endId);
        return db.query();
    }

    @Override
    public List<Record> execRecordSql(String sql) throws Exception {
        GenericRawResults<String[]> genericRawResults = execSql(sql);
        List<Record> records = new ArrayList<>();
        if (genericRawResults != null) {
            List<String[]> list = genericRawResults.getResults();
            for (int i = 0; i < list.size(); i++) {
                String[] arr = list.get(i);
                Record record = new Record();
                // Integer.valueOf throws on a null or non-numeric column, and the exception
                // reaches the caller.
                record.setId(Integer.valueOf(arr[0]));
                record.setSteps(Integer.valueOf(arr[1]));
                record.setMode(Integer.valueOf(arr[2]));
                record.setRecordTm(arr[3]);
                records.add(record);
            }
        }
        return records;
    }

    @Override
    public List<Record> sleepDataAuto(String dateStr) throws Exception {
        //①、确定开始睡眠的时间，规则：按ID由大到小，前一天最后一条步数大于20步
        //②、确定结束睡眠时间：开始睡眠时间点之后，第一条模式为4或步数大于30步的记录
        //③、查询①②之间的睡眠数据
        List<Record> recordList = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(AndroidUtils.string2Date(dateStr, AndroidUtils.DATE));

        Record sRecord = null;
        Record eRecord = null;

        //①确定开始睡眠的时间点
        cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - 1);
        // After the calendar step, the date is the day before dateStr. A lenient Calendar turns
        // day-of-year 0 into the last day of the previous year. The query takes the highest-id row
        // of that day with more than 20 steps.
        String sql = "select id,steps,mode,recordTm from tb_record as a where recordTm like '" + AndroidUtils.date2String(cal.getTime(), AndroidUtils.DATE) + "%' and steps>20 order by id DESC limit 0,1;";
        L.e("确定开始睡眠的时间，规则：ID降序方式查询前一天步数大于20步作为开始睡眠时间.\r\n" + sql);
        List<Record> recordS = execRecordSql(sql);
        if (recordS != null && recordS.size() > 0) {
            sRecord = recordS.get(0);
        } else {
            // Fallback: a row of the given day with mode 2 whose two preceding ids have modes 2
            // and 1. With no ORDER BY, LIMIT returns whichever match SQLite yields first.
            sql = "select id,steps,mode,recordTm from tb_record as a where recordTm like '" + dateStr.substring(0, 10) + "%' and  mode=2 and 2=(select mode from tb_record where id = a.id-1) and 1=(select mode from tb_record  where id = a.id-2) limit 0,1;";
            L.e("睡眠是从今天的某个时间开始：" + sql);
            List<Record> recordTS = execRecordSql(sql);
            if (recordTS != null && recordTS.size() > 0) {
                sRecord = recordTS.get(0);
            } else {
                // The placeholder only matters through its id, and the next branch runs only when
                // that id is positive; otherwise the empty list is returned.
                sRecord = new Record();
            }
        }

        //②确定结束睡眠时间
        if (sRecord.getId() > 0) {
            // The end is the first row after the start id with mode 4 or more than 30 steps.
            sql = "select id,steps,mode,recordTm from tb_record as a where id>" + sRecord.getId() + " and (mode=4 or steps>30) limit 0,1;";
            L.e("确定结束睡眠：" + sql);
            List<Record> recordC = execRecordSql(sql);
            if (recordC != null && recordC.size() > 0) {
                eRecord = recordC.get(0);
            } else {
                // With no end row found, the placeholder's id becomes the upper id bound of the
                // final query.
                eRecord = new Record();
            }

            L.e("开始：" + sRecord.toString());
            L.e("结束：" + eRecord.toString());

            //③查询睡眠数据
            sql = "select id,steps,mode,recordTm from tb_record as a where id>" + (sRecord.getId() - 2) + " and id < " + eRecord.getId() + ";";
            // The range starts two ids before the start row and stops before the end row: start
            // 100 and end 150 return ids 99 to 149.
            L.e("睡眠数据：" + sql);
            recordList = execRecordSql(sql);
        }
        return recordList;
    }

    @Override
    public List<Record> sleepDataSet(String dateStr, String startTime, String endTime) throws Exception {
        List<Record> recordList = new ArrayList<>();
        Record sRecord = null;
        Record eRecord = null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(AndroidUtils.string2Date(dateStr, AndroidUtils.DATE));
        //转换设置的时间
        int sHour = Integer.valueOf(startTime.substring(0, 2));
        // startTime and endTime must be "HH:mm": two hour digits, a separator, then minutes from
        // index 3.
        int sMin = Integer.valueOf(startTime.substring(3));
        int eHour = Integer.valueOf(endTime.substring(0, 2));
        int eMin = Integer.valueOf(endTime.substring(3));

        // Both times become minutes since midnight. A start later than the end, such as 22:30
        // (1350) against 07:00 (420), marks a span that crosses midnight.
        int startMinutes = sHour * 60 + sMin;
        int endMinutes = eHour * 60 + eMin;


        //①确定开始睡眠的时间点
        String sTime = AndroidUtils.date2String(cal.getTime(), AndroidUtils.DATE) + " " + startTime;
        if (startMinutes > endMinutes) { //过夜
            Date date = AndroidUtils.string2Date(sTime, "yyyy-MM-dd HH:mm");
            // Moves the start back 24 hours so an overnight span begins on the previous day.
            date = AndroidUtils.nMinuteBefore(date, 24 * 60);
            sTime = AndroidUtils.date2String(date, "yyyy-MM-dd HH:mm");

            L.e("设置的睡眠时间是昨天:" + sTime);
        }

        // The start is the first row from sTime on, dated either sTime's day or dateStr, whose
        // mode is 1 and whose next two ids both have mode 2.
        String sql = String.format("select id,steps,mode,recordTm from tb_record as a where recordTm >='%s' and (recordTm like '%s%%' or recordTm like '%s%%') and  mode=1 and 2=(select mode from tb_record where id = a.id+1) and 2=(select mode from tb_record  where id = a.id+2) limit 0,1;",
                sTime, sTime.substring(0, 10), dateStr);
        L.e("确定睡眠开始sql：" + sql);
        List<Record> recordTS = execRecordSql(sql);
        if (recordTS != null && recordTS.size() > 0) {
            sRecord = recordTS.get(0);
        }

        // Without a start row there is nothing to bound, so an empty list is returned.
        if (sRecord == null) return recordList;
        L.e("查询到开始睡眠的时间是:" + sRecord.toString());

        //②确定结束睡眠时间
        sql = String.format("select id,steps,mode,recordTm from tb_record as a where recordTm > '%s' and id>%d " +
                "and 4<=(select mode from tb_record where id = a.id+1 and steps>20) " +
                "and 4<=(select mode from tb_record where id = a.id+2 and steps>20) limit 0,1;", sTime, sRecord.getId());
        // In the query above, the end is the first row after sTime and after the start id whose
        // next two ids each have mode 4 or more and more than 20 steps.
        L.e("确定睡眠结束sql：" + sql);
        List<Record> recordC = execRecordSql(sql);
        if (recordC != null && recordC.size() > 0) {
            eRecord = recordC.get(0);
        } else {
            // Without an end row, the placeholder's id sets the upper bound used below.
            eRecord = new Record();
        }

        L.e("查询到结束睡眠的时间是:" + eRecord.toString());

        //③查询睡眠数据
        int sid = sRecord.getId();
        int eid = eRecord.getId();

        //开始和结束之间有步数的记录少于5条，视为假睡眠
        sql = String.format("select id,steps,mode,recordTm from tb_record as a where id>%d and id<%d and steps<>0;", sid, eid);
        // Both id bounds are exclusive, so the start and end rows themselves are not counted.
        List<Record> recordFc = execRecordSql(sql);
        if (recordFc.size() < 5) {
            L.e("嘟嘟嘟...检测到假睡眠.....");
            return recordList;
        }

        // The returned rows lie strictly between the start and end ids, so neither boundary row is
        // included.
        sql = String.format("select id,steps,mode,recordTm from tb_record as a where id>%d and id<%d", sid, eid);
        L.e("查询睡眠数据：" + sql);

        recordList = execRecordSql(sql);
        return recordList;
    }

    @Override
    public List<Record> sleepDataForTime(String dateStr, String startTime, String endTime) throws Exception {
        List<Record> recordList = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(AndroidUtils.string2Date(dateStr, AndroidUtils.DATE));
        //转换设置的时间
        int sHour = Integer.valueOf(startTime.substring(0, 2));
        int sMin = Integer.valueOf(startTime.substring(3));
        int eHour = Integer.valueOf(endTime.substring(0, 2));
        int eMin = Integer.valueOf(endTime.substring(3));

        int startMinutes = sHour * 60 + sMin;
        int endMinutes = eHour * 60 + eMin;


        //①确定开始睡眠的时间点
        String sTime = AndroidUtils.date2String(cal.getTime(), AndroidUtils.DATE) + " " + startTime;
        // The end time is always taken on dateStr itself, while the start may have moved to the
        // previous day.
        String eTime = dateStr + " " + endTime;
        if (startMinutes > endMinutes) { //过夜
            Date date = AndroidUtils.string2Date(sTime, "yyyy-MM-dd HH:mm");
            date = AndroidUtils.nMinuteBefore(date, 24 * 60);
            sTime = AndroidUtils.date2String(date, "yyyy-MM-dd HH:mm");

            L.e("设置的睡眠时间是昨天:" + sTime);
        }

        //有效数据检测
        String sql = String.format("select id,steps,mode,recordTm from tb_record as a where steps<>0 and recordTm  BETWEEN '%s' and '%s';", sTime, eTime);
        List<Record> recordAc = execRecordSql(sql);
        // A period needs at least 15 rows with non-zero steps inside the inclusive time range, or
        // it is treated as false sleep and an empty list is returned.
        if (recordAc.size() < 15) {
            L.e("嘟嘟嘟...检测到假睡眠.....");
            return recordList;
        }

        // Appending ":01" puts the lower bound one second past the start minute, so a row stamped
        // exactly at that minute's :00 is left out.
        sql = String.format("select id,steps,mode,recordTm from tb_record as a where recordTm  BETWEEN '%s:01' and '%s';", sTime, eTime);

        recordList = execRecordSql(sql);
        return recordList;
    }
}

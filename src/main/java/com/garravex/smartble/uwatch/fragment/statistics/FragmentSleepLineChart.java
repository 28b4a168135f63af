/*
 * Shows sleep-quality scores as a column chart with three summary figures: sleep days, days
 * scoring 8 or more, and average minutes. onCreateView inflates the layout once and caches the
 * root view, the DAO, the weekday labels and the widgets; loadData uses those widgets, so it must
 * run after the view exists. loadData copies the records and then either shows the no-data text or
 * runs buildList, which lays the records onto consecutive day or month slots, followed by
 * generateData, which fills the summary texts and the chart. mRecordSleeps is shared state: it
 * holds the caller's records until buildList replaces it with the padded, sorted slot list that
 * generateData reads.
 */
package com.garravex.smartble.uwatch.fragment.statistics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garravex.smartble.common.dao.IRecordSleepDao;
import com.garravex.smartble.common.dao.impl.RecordSleepDao;
import com.garravex.smartble.common.entity.RecordSleep;
import com.garravex.smartble.uwatch.ChartShowType;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;
import com.garravex.smartble.uwatch.utils.AndroidUtils;
import com.garravex.smartble.uwatch.utils.ComparatorDate2;
import com.garravex.smartble.uwatch.utils.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

public class FragmentSleepLineChart extends SmartBleBaseFragment {
    private ColumnChartView chart;
    private ColumnChartData data;
    private View mRootView;
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLabels = false;//柱形图的数据值
    /**
     * Turns on value selection for the chart and makes each column show its label only while it is
     * selected.
     */
    private boolean hasLabelForSelected = true;
    /**
     * Weekday labels from resources; the week axis reads indexes 0 to 6, so the array needs at
     * least seven entries.
     */
    private String[] dayArray;

    private List<RecordSleep> mRecordSleeps = new ArrayList<>();
    /*睡眠统计*/
    private TextView textColumnRecordDays;  //有睡眠记录天数
    private TextView textSleepQualityMoreThan8;  //睡眠质量>=8:xx天
    private TextView textSleepQualityAverage;  //平均睡眠质量:xx分钟
    private TextView textNodata;       //暂无数据
    private IRecordSleepDao recordSleepDao;
    /**
     * Number of entries passed to the last loadData, null entries included; it is the divisor for
     * the average in day, week and month views.
     */
    private int mRecordDay = 0;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once; later calls return the cached root, so the widgets,
        // the DAO and the labels survive view recreation.
        if (mRootView == null){
            mRootView = inflater.inflate(R.layout.fragment_linechart_sleep, container, false);
            mContext = getContext();
            recordSleepDao = new RecordSleepDao(mContext, RecordSleep.class);
            dayArray = getResources().getStringArray(R.array.weekday);
            chart = (ColumnChartView) mRootView.findViewById(R.id.chart);
            chart.setValueSelectionEnabled(hasLabelForSelected);


            chart.setZoomEnabled(false);

            textColumnRecordDays = (TextView) mRootView.findViewById(R.id.textColumnRecordDays);
            // Zero placeholders stay until loadData fills in real figures.
            textColumnRecordDays.setText(getString(R.string.param_day, 0));
            textSleepQualityMoreThan8 = (TextView) mRootView.findViewById(R.id.textSleepQualityMoreThan8);
            textSleepQualityMoreThan8.setText(getString(R.string.param_day, 0));
            textSleepQualityAverage = (TextView) mRootView.findViewById(R.id.textSleepQualityAverage);
            textSleepQualityAverage.setText(getString(R.string.param_minutes, 0));

            textNodata = (TextView) mRootView.findViewById(R.id.nodata);
        }
        return mRootView;
    }

    /**
     * The records are copied into mRecordSleeps, so later changes to the caller's list do not
     * reach this fragment; days is the number of slots to fill, which year view divides by 30 to
     * get months, and sumMinute is the minute total that the summary averages.
     */
    public void loadData(List<RecordSleep> records, ChartShowType chartShowType, int days, String date, int sumMinute){
        mRecordSleeps.clear();
        mRecordSleeps.addAll(records);
        mRecordDay = mRecordSleeps.size();
        // With no records the chart is hidden and all three summary texts are reset to zero.
        if (records != null && records.size() > 0){
            textNodata.setVisibility(View.GONE);
            chart.setVisibility(View.VISIBLE);
            buildList(chartShowType, days, date, sumMinute);
        }else {
            textNodata.setVisibility(View.VISIBLE);
            chart.setVisibility(View.GONE);
            textColumnRecordDays.setText(getString(R.string.param_day, 0));
            textSleepQualityMoreThan8.setText(getString(R.string.param_day, 0));
            textSleepQualityAverage.setText(getString(R.string.param_minutes, 0));
        }
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * 处理数据，让其更符合实际
     */
    private void buildList(ChartShowType chartShowType, int days, String date, int sumMinute) {
        // Keyed by "yyyy-MM-dd". In year view a month's key holds the sum of its records' scores,
        // and monthRecords counts them.
        Map<String,RecordSleep> dayList = new HashMap<>();
        Map<String,Integer> monthRecords = new HashMap<>();
        List<RecordSleep> sdList = new ArrayList<>();
        if (mRecordSleeps == null){
            mRecordSleeps = new ArrayList<>();
        }
        // Null entries are skipped; outside year view a later record with the same date replaces
        // an earlier one in dayList.
        for (int i = 0; i < mRecordSleeps.size(); i++){
            RecordSleep  sleep = mRecordSleeps.get(i);
            if (sleep != null){
                // getRecordDt must start with a ten-character date such as yyyy-MM-dd, because
                // that prefix becomes the map key.
                String recordDate = sleep.getRecordDt().substring(0, 10);
                if (chartShowType == ChartShowType.YEAR){
                    // Example: a record dated yyyy-03-17 gets the key yyyy-03-01, so every record
                    // of a month adds its score into one new RecordSleep and the input records are
                    // left unchanged.
                    String month = recordDate.substring(0, 8) + "01";
                    RecordSleep total = dayList.containsKey(month) ? dayList.get(month) : new RecordSleep(0, 0, 0, 0, 0, 0, month);
                    total.setScore(total.getScore() + sleep.getScore());
                    monthRecords.put(month, monthRecords.containsKey(month) ? monthRecords.get(month) + 1 : 1);
                    dayList.put(month, total);
                }else {
                    dayList.put(recordDate , sleep);
                }
            }
        }

        String startTime = "";
        // Picks the first slot: DAY uses date as given, WEEK uses its first ten characters, MONTH
        // uses the first of date's month and YEAR uses the first of January.
        switch (chartShowType){
            case DAY:
                startTime = date;
                break;
            case WEEK:
                startTime = date.substring(0,10);
                break;
            case MONTH:
                startTime = date.substring(0,7) + "-01";
                break;
            case YEAR:
                startTime = date.substring(0, 4) + "-01-01";
                // Turns the day count into a month count by integer division, e.g. 365/30 = 12 and
                // 366/30 = 12.
                days = days/30;
                break;
        }
        // Walks days slots from startTime; a slot with no record gets an empty RecordSleep with
        // only its date set, so every slot has a column. In year view scores 7 and 8 in one month
        // average to 15/2 = 7.
        for (int i = 0; i < days; i++){
            RecordSleep sleep = dayList.get(startTime);
            if (sleep == null){
                sleep = new RecordSleep();
                sleep.setRecordDt(startTime);
            } else if (chartShowType == ChartShowType.YEAR) {
                // A month's column shows the average score of its records.
                sleep.setScore(sleep.getScore() / monthRecords.get(startTime));
            }
            sdList.add(sleep);

            switch (chartShowType){
                case DAY:
                case WEEK:
                case MONTH:
                    // Day-based views step forward one calendar day through AndroidUtils.
                    startTime = AndroidUtils.getSpecifiedDayAfter(startTime, 1, AndroidUtils.DATE);
                    break;
                case YEAR:
                    // Month step: "-01-01" becomes "-02-01" by parsing the month, adding one and
                    // zero-padding it; substring(0, 5) keeps the year and its dash.
                    int m = Integer.valueOf(startTime.substring(5, 7)) + 1;
                    String mon = String.format("%02d", m);
                    String y = startTime.substring(0, 5);
                    startTime = y  + mon + "-01";
                    break;
            }
        }
        // After sorting, mRecordSleeps is replaced, so generateData reads the slot list rather
        // than the raw records.
        Collections.sort(sdList, new ComparatorDate2());
        mRecordSleeps = sdList;

            // realRecordDay is the number of distinct dates that had records. It is passed on but used only in
            // the log line.
            int realRecordDay = dayList.size();

        // An exception from generateData is printed and not rethrown; the chart is only set at the
        // end of generateData, so after a failure it keeps its earlier data.
        try {
            generateData(chartShowType, realRecordDay, days, date, sumMinute);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void generateData(ChartShowType chartShowType, int realRecordDay, int days, String date, int sumMinute) throws Exception {
        // Counts slots scoring 8 or more; this figure is shown only outside year view.
        int score8 = 0;
        for (int i = 0; i < mRecordSleeps.size(); i++){
            if (mRecordSleeps.get(i).getScore() >= 8){
                score8++;
            }
        }

        if (chartShowType == ChartShowType.YEAR){
            // Year view takes its day counts from the DAO for the year in date and divides
            // sumMinute by the year's sleep days.
            int sleepDay = recordSleepDao.totalSleepDay(date, 1);
            int sleep8Score = recordSleepDao.total8Scores(date, 1);
            Calendar c = Calendar.getInstance();
            c.setTime(AndroidUtils.string2Date(date, AndroidUtils.DATE));
            textColumnRecordDays.setText(getString(R.string.param_day, sleepDay));
            textSleepQualityMoreThan8.setText(getString(R.string.param_day, sleep8Score));
            textSleepQualityAverage.setText(getString(R.string.param_minutes, sumMinute / sleepDay));
        }else {
            // Example: a sumMinute of 2100 over a mRecordDay of 5 gives 420 minutes, and integer
            // division drops any remainder.
            int average = sumMinute/mRecordDay;
            L.e("average:" + sumMinute + "/" + realRecordDay + "=" + average);
            textColumnRecordDays.setText(getString(R.string.param_day, mRecordDay));
            textSleepQualityMoreThan8.setText(getString(R.string.param_day, score8));
            textSleepQualityAverage.setText(getString(R.string.param_minutes, average));
        }
        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        // Builds one single-value column per slot in slot order, so column index i matches slot i
        // and the X label with the same index.
        for (int i = 0; i < mRecordSleeps.size(); i++) {
            RecordSleep sleep = mRecordSleeps.get(i);
            int score = 0;
            if(sleep != null){
                score = sleep.getScore();
            }
            values = new ArrayList<>();
            SubcolumnValue value = new SubcolumnValue(score, getResources().getColor(R.color.color_white));
            values.add(value);
            Column column = new Column(values);
            column.setHasLabels(hasLabels);
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns.add(column);
        }

        data = new ColumnChartData(columns);

        if (hasAxes) {
            // X labels come only from setAxisValue because auto generation is off; in DAY view the
            // list is empty, so no X labels appear.
            Axis axisX = new Axis(setAxisValue(chartShowType, days)).setHasLines(false).setAutoGenerated(false).setTextColor(getResources().getColor(R.color.color_white));
            Axis axisY = new Axis(setAxisYValue()).setHasLines(false).setTextColor(getResources().getColor(R.color.color_white));
            if (hasAxesNames) {
                axisY.setName(getString(R.string.statistics_sleep_quality));
            }
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }
        if (chart != null){
            chart.setColumnChartData(data);
            // The listener is set again on every rebuild; on selection it writes the score text
            // into the value's label, which shows because columns display labels only while
            // selected.
            chart.setOnValueTouchListener(new ColumnChartOnValueSelectListener() {
                @Override
                public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
                    value.setLabel(mContext.getString(R.string.param_scores, (int)value.getValue()));
                }
                @Override
                public void onValueDeselected(){
                }
            });
        }
    }

    /**
     * Fixed Y axis of eleven values, 0 to 10, each labelled with the score text.
     */
    public List<AxisValue> setAxisYValue() {
        List<AxisValue> list = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            list.add(new AxisValue(i).setLabel(mContext.getString(R.string.param_scores, i)));
        }
        return list;
    }

    /**
     * Labels are set by index: WEEK uses dayArray[0..6], MONTH uses 1 to days, and YEAR always
     * uses 1 to 12 whatever days is.
     */
    private List<AxisValue> setAxisValue(ChartShowType chartShowType, int days){
        List<AxisValue> list = new ArrayList<>();
        switch (chartShowType){
            case DAY:
                //暂无X轴
                break;
            case WEEK:
                for (int i = 0; i < 7; i++) {
                    list.add(new AxisValue(i).setLabel(dayArray[i]));
                }
                break;
            case MONTH:
                for (int i = 0; i < days; i++) {
                    list.add(new AxisValue(i).setLabel(String.valueOf(i+1)));
                }
                break;
            case YEAR:
                for (int i = 0; i < 12; i++) {
                    list.add(new AxisValue(i).setLabel(String.valueOf(i+1)));
                }
                break;
        }
        return list;
    }
}

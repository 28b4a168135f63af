/*
 * Shows step counts as a column chart with four summary figures: sport days, days the target was
 * reached, average daily steps and completion rate. onCreateView inflates the layout once, binds
 * the widgets in setupViews and, if a device is connected, starts a sync of stored data. The
 * caller passes the records, a date and an info array to loadData; buildList keys the records by
 * day or month, puts the app's live step count in place of today's stored value, fills the missing
 * slots and sorts them. generateData then takes its summary figures from the info array and the
 * target steps from the stored user, and draws one column per slot.
 */
package com.garravex.smartble.uwatch.fragment.statistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garravex.smartble.blelibrary.BleService;
import com.garravex.smartble.common.dao.impl.UserDao;
import com.garravex.smartble.common.entity.Record;
import com.garravex.smartble.common.entity.User;
import com.garravex.smartble.uwatch.ChartShowType;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;
import com.garravex.smartble.uwatch.utils.AndroidUtils;
import com.garravex.smartble.uwatch.utils.ComparatorDate;
import com.garravex.smartble.uwatch.utils.L;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.formatter.SimpleColumnChartValueFormatter;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * 图表
 */
public class FragmentSportLineChart extends SmartBleBaseFragment {
    private ColumnChartView chart;
    private ColumnChartData data;
    private View mRootView;
    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLabels = false;//柱形图的数据值
    private boolean hasLabelForSelected = true;
    /**
     * Weekday labels, used on the X axis only when there are exactly seven columns.
     */
    private String[] days;
    /**
     * Read by position: [0] ChartShowType, [1] slot count, [2] days the target was reached, [3]
     * total steps, [4] days with records.
     */
    private Object[] sportInfoArray;

    /**
     * Holds the caller's list until buildList replaces it with the padded, sorted slot list.
     */
    private List<Record> mRecords = new ArrayList<>();
/*运动统计view & functions*/
    private TextView textSportDayText;
    private TextView textSportDay;
    private TextView textFinishDay;
    private TextView textAverageDaySteps;
    private TextView textNodata;
    private TextView textColumnCompletionRate;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once, and later calls return the cached root view.
        if (mRootView == null){
            mRootView = inflater.inflate(R.layout.fragment_linechart_sport, container, false);
            days = getResources().getStringArray(R.array.weekday);
            setupViews();
        }
        return mRootView;
    }

    private void setupViews(){
        chart = (ColumnChartView) mRootView.findViewById(R.id.chart);
        chart.setValueSelectionEnabled(hasLabelForSelected);

        chart.setZoomEnabled(false);

        textNodata = (TextView) mRootView.findViewById(R.id.nodata);

        textSportDayText = (TextView) mRootView.findViewById(R.id.textSportDayText);
        textSportDay = (TextView) mRootView.findViewById(R.id.textSportDay);
        textSportDay.setText(getString(R.string.param_day, 0));
        textFinishDay = (TextView) mRootView.findViewById(R.id.textFinishDay);
        textFinishDay.setText(getString(R.string.param_day, 0));
        textAverageDaySteps = (TextView) mRootView.findViewById(R.id.textAverageDaySteps);
        textAverageDaySteps.setText(getString(R.string.param_step, 0));
        textColumnCompletionRate = (TextView) mRootView.findViewById(R.id.textCompletionRate);
        textColumnCompletionRate.setText("0%");

        // Sync of stored data is requested only when a device is set and BleService reports a
        // connection, and only on the first view creation.
        if (getApp().getBleDevice() != null && BleService.getInstance().isConnect()){
            BleService.getInstance().startSyncStore();
        }
    }

    /*加载数据*/
    public void loadData(List<Record> records, String date, Object[] info){
        // Keeps a reference to the caller's list rather than a copy; buildList later swaps in its
        // own list.
        mRecords = records;
        sportInfoArray = info;
        ChartShowType showType = (ChartShowType)sportInfoArray[0];
        int count = (Integer)sportInfoArray[1];

        switch (showType){
            case DAY:
                break;
            case WEEK:
                textSportDayText.setText(R.string.statistics_sports_of_week);
                break;
            case MONTH:
                textSportDayText.setText(R.string.statistics_sports_of_month);
                break;
            case YEAR:
                textSportDayText.setText(R.string.statistics_sports_of_year);
                break;
        }
        // Looks up the same no-data widget that setupViews already bound.
        textNodata = (TextView) mRootView.findViewById(R.id.nodata);
        if (mRecords != null && mRecords.size() > 0){
            textNodata.setVisibility(View.GONE);
            chart.setVisibility(View.VISIBLE);
            buildList(showType, count, date);
        }else {
            textNodata.setVisibility(View.VISIBLE);
            chart.setVisibility(View.GONE);
            textSportDay.setText(getString(R.string.param_day, 0));
            textFinishDay.setText(getString(R.string.param_day, 0));
            textAverageDaySteps.setText(getString(R.string.param_step, 0));
            textColumnCompletionRate.setText("0%");
        }
    }

    @Override
    public void widgetClick(View v) {
    }

    private void buildList(ChartShowType showType, int count, String date){
        Map<String,Record> dayList = new HashMap<>();
        List<Record> sdList = new ArrayList<>();
        if (mRecords == null){
            mRecords = new ArrayList<>();
        }
        // Today's date, in the same format as the record keys, so today's record can take the live
        // step count.
        String currentDate = AndroidUtils.systemTimeMillis2Date(AndroidUtils.DATE);
        for (int i = 0; i < mRecords.size(); i++){
            Record record = mRecords.get(i);
            if (record != null){
                L.e(record.toString());
                String recordDate = record.getRecordTm().substring(0, 10);
                // Live step count from the app; when it is zero the stored record is kept.
                int todaySteps = getApp().getCurrentSteps();
                if (showType == ChartShowType.YEAR){
                    String month = recordDate.substring(0, 8) + "01";
                    // Cutting today's date to the first of the month again on each pass leaves it
                    // unchanged. For the current month the larger of stored and live steps is
                    // kept, e.g. a stored 30000 beats a live 5000. Other records of the same month
                    // overwrite one another rather than being summed.
                    currentDate = currentDate.substring(0, 8) + "01";
                    if ((currentDate.equals(month)) && (todaySteps != 0)){
                        int recordSteps = record.getSteps();
                        if (recordSteps < todaySteps){
                            dayList.put(month, new Record(todaySteps, 1, month));
                        }else{
                            dayList.put(month, new Record(recordSteps, 1, month));
                        }
                    }else {
                        dayList.put(month, record);
                    }
                }else {
                    // Today's record is replaced by a new Record carrying the live steps whenever
                    // the live count is nonzero, even if the stored count is higher.
                    if ((currentDate.equals(recordDate)) && (todaySteps != 0)){
                        dayList.put(recordDate , new Record(todaySteps, 1, recordDate));
                    }else {
                        dayList.put(recordDate , record);
                    }
                }
            }
        }
        String startTime = "";
        switch (showType){
            case DAY:
            case WEEK:
                break;
            case MONTH:
                startTime = date.substring(0,7) + "-01";
                break;
            case YEAR:
                startTime = date.substring(0, 4) + "-01-01";
                // Turns days into months by integer division, e.g. 365/30 = 12.
                count = count/30;
                break;
        }
        String dateTemp;
        // dateTemp is the walk cursor: the first of January in year view, and otherwise the first
        // ten characters of date, so a MONTH walk starts on date's own day.
        if (showType == ChartShowType.YEAR){
            dateTemp = date.substring(0, 4) + "-01-01";
        }else {
            dateTemp = date.substring(0,10);
        }
        // Each of count slots gets the keyed record or a zero-step Record; DAY never advances
        // dateTemp, so every slot looks up the same date.
        for (int i = 0; i < count; i++){
            Record record = dayList.get(dateTemp);
            if (record == null){
                record = new Record(0, 0, dateTemp);
            }
            sdList.add(record);

            switch (showType){
                case DAY:
                    break;
                case WEEK:
                case MONTH:
                    dateTemp = AndroidUtils.getSpecifiedDayAfter(dateTemp, 1, AndroidUtils.DATE);
                    break;
                case YEAR:
                    // Month step: the month is parsed, increased by one and zero-padded, e.g.
                    // "-01-01" becomes "-02-01".
                    int m = Integer.valueOf(dateTemp.substring(5, 7)) + 1;
                    String mon = String.format("%02d", m);
                    String y = dateTemp.substring(0, 5);
                    dateTemp = y  + mon + "-01";
                    break;
            }
        }
        // Sorts the slots with ComparatorDate and replaces mRecords, which generateData then
        // reads.
        Collections.sort(sdList, new ComparatorDate());
        mRecords = sdList;

        generateData(showType);
    }


    private void generateData(ChartShowType showType) {
        // The casts need Integer values at these positions, or a ClassCastException is thrown.
        int reachDay = (Integer)sportInfoArray[2];
        int allSteps = (Integer)sportInfoArray[3];
        int recordDay = (Integer)sportInfoArray[4];
        int sportDay = 0;
        int targetSteps = 10000;
        try {
             // Target comes from the user with id 1; if the query fails or returns null, the
             // exception is caught and 10000 stays in force.
             User user = new UserDao(getActivity(), User.class).queryById(1);
             targetSteps = user.getTargetSteps();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sportDay = recordDay;

        textFinishDay.setText(getString(R.string.param_day, reachDay));
        textSportDay.setText(getString(R.string.param_day, sportDay));
        // Example: 42000 steps over 6 record days gives 7000; zero record days give 0 instead of
        // dividing.
        int averageSteps = recordDay != 0 ? allSteps/recordDay : 0;
        textAverageDaySteps.setText(getString(R.string.param_step, averageSteps));

        float completion = 0f;
        if (recordDay > 0){
            // Example: 45000 steps against a target of 10000 over 5 days gives 0.9, shown as
            // "90%".
            completion = (float)allSteps/(targetSteps * recordDay);
        }
        // "0%" formats a fraction, so 1 is 100%
        completion = completion > 1 ? 1 : completion;
        DecimalFormat df = new DecimalFormat("0%");
        textColumnCompletionRate.setText(df.format(completion));

        // One column per slot; the size also chooses between weekday and numbered X labels.
        int size = mRecords.size();
        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        for (int i = 0; i < size; i++) {
            Record record = mRecords.get(i);
            L.e("SubcolumnValue.record:" + record.getRecordTm());
            values = new ArrayList<>();
            int steps = record.getSteps();
            if (showType == ChartShowType.YEAR){
                steps = steps/30;
            }
            SubcolumnValue value = new SubcolumnValue(record.getSteps(), getResources().getColor(R.color.color_white));
            values.add(value);
            Column column = new Column(values);
            column.setHasLabels(hasLabels);
            column.setFormatter(new SimpleColumnChartValueFormatter());
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns.add(column);
        }

        data = new ColumnChartData(columns);
        data.setValueLabelsTextColor(getResources().getColor(R.color.color_2a2a2a));
        if (hasAxes) {
            Axis axisX = new Axis(setAxisValue(size)).setHasLines(false).setTextColor(getResources().getColor(R.color.color_white));
            Axis axisY = new Axis().setHasLines(false).setTextColor(getResources().getColor(R.color.color_white));
            // Y labels are generated automatically, with room for up to five characters.
            axisY.setMaxLabelChars(5);
            if (hasAxesNames) {
                axisY.setName(getString(R.string.sports_steps));
            }
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }
        if (chart != null){
            chart.setColumnChartData(data);
        }
    }

    /**
     * With exactly seven columns, every entry of the weekday array becomes a label; any other size
     * is numbered from 1 to size.
     */
    private List<AxisValue> setAxisValue(int size){
        List<AxisValue> list = new ArrayList<>();

        if (size == 7){
            for (int i = 0; i < days.length; i++) {
                list.add(new AxisValue(i).setLabel(days[i]));
            }
        }else {
            for (int i = 0; i < size; i++) {
                list.add(new AxisValue(i).setLabel(String.valueOf(i+1)));
            }
        }
        return list;
    }
}

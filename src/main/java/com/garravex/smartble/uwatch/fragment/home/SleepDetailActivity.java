/*
 * Shows step totals (steps, distance, calories and active time) with a bar chart for today, the
 * current week or the current month, picked with a radio group. initViews builds the views, reads
 * user 1 for weight and stride, and draws the day view. Each radio change calls buildColumnData
 * with the current time; it queries the record DAO for that period, fills the totals and hands the
 * records to generateColumnData. generateColumnData places them into 24 hourly columns, 7 weekday
 * columns or one column per day of the month.
 */
package com.garravex.smartble.uwatch.fragment.home;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garravex.smartble.common.dao.IRecordDao;
import com.garravex.smartble.common.dao.IUserDao;
import com.garravex.smartble.common.dao.impl.RecordDao;
import com.garravex.smartble.common.dao.impl.UserDao;
import com.garravex.smartble.common.entity.Record;
import com.garravex.smartble.common.entity.User;
import com.garravex.smartble.uwatch.ChartShowType;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.base.SmartBleBaseActivity;
import com.garravex.smartble.uwatch.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

public class SleepDetailActivity extends SmartBleBaseActivity {
    private ImageView imageBack;
    private RadioGroup rgDateSel;
    private TextView txtSteps, txtDistance, txtCal, txtTm;
    private ColumnChartView chart;
    private ColumnChartData data;
    private SeekBar sbTargetRate;
    private IRecordDao mRecordDao;// 运动记录的数据表的操作
    /**
     * Read once in initViews. buildColumnData uses its weight and stride, so it must be loaded
     * before any chart is built.
     */
    private User mUser;// 用户信息

    // 是否显示标题栏及栏目数值
    private boolean hasAxes = true;
    private boolean hasAxesNames = false;
    private boolean hasLabels = false;
    // 是否显示选中某一天的值
    private boolean hasLabelForSelected = true;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sleep_detail);

        imageBack = (ImageView) findViewById(R.id.imageBack);
        imageBack.setOnClickListener(this);

        // 设置标题
        ((TextView) findViewById(R.id.textTitle)).setText(R.string.sleep_details);

        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/HelveticaLT37ThinCondensed.ttf");
        rgDateSel = (RadioGroup) findViewById(R.id.rgDateSel);
        txtSteps = (TextView) findViewById(R.id.txtSteps);
        txtSteps.setTypeface(face);
        txtSteps.setText("0");
        txtDistance = (TextView) findViewById(R.id.txtDistance);
        txtDistance.setTypeface(face);
        txtDistance.setText("0");
        txtCal = (TextView) findViewById(R.id.txtCal);
        txtCal.setTypeface(face);
        txtCal.setText("0");
        txtTm = (TextView) findViewById(R.id.txtTm);
        txtTm.setTypeface(face);
        txtTm.setText("00:00");

        chart = (ColumnChartView) findViewById(R.id.sportChartDetails);
        sbTargetRate = (SeekBar) findViewById(R.id.sbTargetRate);

        rgDateSel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unmatched id keeps the day view.
                ChartShowType type = ChartShowType.DAY;
                switch (checkedId) {
                    case R.id.rbDay:
                        type = ChartShowType.DAY;
                        break;
                    case R.id.rbWeek:
                        type = ChartShowType.WEEK;
                        break;
                    case R.id.rbMonth:
                        type = ChartShowType.MONTH;
                        break;
                    default:
                        break;
                }
                try {
                    // Every switch queries with the current time, so the chart always shows the
                    // period containing now.
                    buildColumnData(type, AndroidUtils.systemTimeMillis2Date(AndroidUtils.DATETIME));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        mRecordDao = new RecordDao(this, Record.class);
        IUserDao userDao = new UserDao(this, User.class);
        try {
            // 查询用户信息
            mUser = userDao.queryById(1);

            // 显示曲线
            buildColumnData(ChartShowType.DAY, AndroidUtils.systemTimeMillis2Date(AndroidUtils.DATETIME));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.imageBack:
                finish();
                break;
        }
    }

    /**
     * 构造列柱图表数据
     */
    private void buildColumnData(ChartShowType type, String dateTime) throws Exception {

        // These defaults are what is shown if the period type matches no branch.
        String activityTm = "00:00";
        int totalStep = 0;
        float totalCal = 0;
        int totalDistance = 0;
        List<Record> list = new ArrayList<>();
        // 通过某一日期的数据
        if (type == ChartShowType.DAY) {
            activityTm = mRecordDao.queryActivityTm(ChartShowType.DAY, dateTime);
            totalStep = mRecordDao.sumTotalStep(ChartShowType.DAY, dateTime);
            list = mRecordDao.sumStepList(ChartShowType.DAY, dateTime);
        } else if (type == ChartShowType.WEEK) {
            // For a week, the passed time is replaced by getWeekQueryTm(true, ""). That value is
            // also what generateColumnData later parses.
            dateTime = AndroidUtils.getWeekQueryTm(true, "");
            activityTm = mRecordDao.queryActivityTm(ChartShowType.WEEK, dateTime);
            totalStep = mRecordDao.sumTotalStep(ChartShowType.WEEK, dateTime);
            list = mRecordDao.sumStepList(ChartShowType.WEEK, dateTime);
        } else if (type == ChartShowType.MONTH) {
            activityTm = mRecordDao.queryActivityTm(ChartShowType.MONTH, dateTime);
            totalStep = mRecordDao.sumTotalStep(ChartShowType.MONTH, dateTime);
            list = mRecordDao.sumStepList(ChartShowType.MONTH, dateTime);
        }

        // Calories and distance are both derived from the total steps and the user's stride.
        // Calories also use weight, and the stride is cut to int for distance.
        totalCal = AndroidUtils.calcCal(totalStep, mUser.getWeight(), mUser.getStride());
        totalDistance = AndroidUtils.calcDistance(totalStep, (int) mUser.getStride());

        txtSteps.setText("" + totalStep);
        // Integer division by 100 drops the remainder, so 123456 displays as 1234.
        txtDistance.setText(String.format("%d", totalDistance / 100));
        // Calories are truncated, not rounded, so 87.9 shows as 87.
        txtCal.setText(String.format("%d", (int) totalCal));
        txtTm.setText(activityTm);

        generateColumnData(type, dateTime, list);
    }

    /**
     * 设置柱状图
     */
    private void generateColumnData(ChartShowType type, String dateTime, List<Record> list) {

        int numSubcolumns = 1;// 每列的子列数
        int numColumns = 24;// 列数(可以认为就是 X 轴上的点数)
        // dateTime must parse as yyyy-MM-dd HH:mm. For a month, its month decides the column
        // count.
        Date date = AndroidUtils.string2Date(dateTime, "yyyy-MM-dd HH:mm");
        if (type == ChartShowType.MONTH) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // For example, February in a non-leap year gives 28 columns and any 31-day month gives
            // 31.
            numColumns = calendar.getActualMaximum(Calendar.DATE);
        } else if (type == ChartShowType.WEEK) {
            numColumns = 7;
        }
        Map<Integer, Record> maps = new HashMap<>();
        for (int i = 0; i < numColumns; i++) {
            Record record = new Record();
            maps.put(i, record);
        }
        // Slots without a record keep a new Record's default steps, and a later record for the
        // same slot overwrites an earlier one.
        for (int i = 0; i < list.size(); i++) {
            Record record = list.get(i);
            String tm = record.getRecordTm();
            int position = 0;
            if (type == ChartShowType.DAY) {
                // In the day view, characters 11 to 12 of the time give the hour column.
                position = Integer.valueOf(tm.substring(11, 13));
            } else if (type == ChartShowType.WEEK) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(AndroidUtils.string2Date(tm, AndroidUtils.DATE));
                // DAY_OF_WEEK of the record runs from 1 (Sunday) to 7, the columns from 0 to 6.
                position = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            } else if (type == ChartShowType.MONTH) {
                // The day of the month runs from 1 to 31, while the columns run from 0 to
                // numColumns-1, labelled from 1.
                position = Integer.valueOf(tm.substring(8, 10)) - 1;
            }
            maps.put(position, record);
        }

        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        List<AxisValue> axisValues = new ArrayList<>();

        for (int i = 0; i < numColumns; i++) {
            Record record = maps.get(i);
            values = new ArrayList<>();
            for (int j = 0; j < numSubcolumns; j++) {
                values.add(new SubcolumnValue(record.getSteps(), getResources().getColor(R.color.color_chart_line)));
            }
            // The day view labels columns HH:00. The week and month views use the 1-based column
            // number, so in the week view label 1 is the Sunday column.
            String label = "";
            if (type == ChartShowType.DAY) {
                label = String.format("%02d:00", i);
            } else {
                label = "" + (i + 1);
            }

            axisValues.add(new AxisValue(i).setLabel(label));

            columns.add(new Column(values).setHasLabelsOnlyForSelected(true));
        }

        data = new ColumnChartData(columns);

        Axis axisX = new Axis(axisValues).setHasLines(true);
        data.setAxisXBottom(axisX);
        // Grid lines are drawn on both axes, and the Y labels are limited to 2 characters.
        Axis axisY = new Axis().setHasLines(true).setMaxLabelChars(2);
        data.setAxisYLeft(axisY);
        chart.setColumnChartData(data);
        chart.setValueSelectionEnabled(true);  //点击
        chart.setZoomType(ZoomType.HORIZONTAL);  //界面只允许在横向移动
    }

    public enum ShowType {
        DAY, WEEK, MONTH
    }
}

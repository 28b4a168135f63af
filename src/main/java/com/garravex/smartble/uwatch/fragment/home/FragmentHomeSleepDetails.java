/*
 * Shows one day's sleep records as a column chart plus total, deep, light and awake times.
 * onCreateView sets mDate to today and calls sleep(mDate), which queries the records inside the
 * user's sleep start and end times. It fills the summary texts, then builds one chart column per
 * record in generateData and the mode segments in buildValueSelected. Tapping a column looks up
 * its segment in entitySleeps and shows its time range, mode and length in textDetails. The arrow
 * buttons and horizontal flings move mDate by one day through pageDay, and getDateTime keeps it
 * from passing today.
 */
package com.garravex.smartble.uwatch.fragment.home;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garravex.smartble.common.dao.IRecordDao;
import com.garravex.smartble.common.dao.impl.RecordDao;
import com.garravex.smartble.common.entity.Record;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;
import com.garravex.smartble.uwatch.fragment.statistics.FragmentStatistics;
import com.garravex.smartble.uwatch.utils.AndroidUtils;
import com.garravex.smartble.uwatch.utils.L;
import com.garravex.smartble.uwatch.utils.RecordSleepUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

public class FragmentHomeSleepDetails extends SmartBleBaseFragment {


    private IRecordDao recordDao;

    private ImageView imageBack;

    private TextView textDetails;

    /**
     * Kept across onCreateView calls, so the layout is inflated and setupViews wires listeners
     * only once per fragment instance.
     */
    private View mRootView;

    private ImageView imageStatistics;

    private TextView txtStartSlp;

    private TextView txtEndSlp;

    private ColumnChartView chart;

    private ColumnChartData data;

    private boolean hasAxes = false;

    private boolean hasAxesNames = false;

    private boolean hasLabels = false;

    /**
     * Only this flag is read: setupViews passes it to the chart, and generateData later turns
     * value selection on regardless.
     */
    private boolean hasLabelForSelected = false;

    private ImageView leftView;

    private ImageView rightView;

    private TextView textDate;

    private LinearLayout layoutSlpTime;

    private TextView textNodata;

    private TextView textSleepTime;

    private TextView textDeepSleep;

    private TextView textLightSleep;

    private TextView textWakeup;

    private RadioButton rbSport;


    private LinearLayout layoutCharts;

    /**
     * Selected day in AndroidUtils.DATE format; paging, loading and the sleep-time dialog all read
     * it.
     */
    private String mDate;

    /**
     * Segments from the last load that had data; the chart selection listener reads them to map a
     * tapped column to its run of records.
     */
    private List<EntitySleep> entitySleeps = new ArrayList<EntitySleep>();


    /**
     * 构建值选择data
     */
    public List<EntitySleep> buildValueSelected(List<Record> records) {

        // Segments are appended in record order, so their id ranges are contiguous and ascending,
        // which onValueSelected relies on when it stops at the first match.
        List<EntitySleep> segments = new ArrayList<>();
        if (records != null && records.size() > 0) {
            Record record;
            int i = 0;
            EntitySleep entitySleep = null;
            // Zero means no segment is open yet; the first record's mode replaces it and opens the
            // first segment.
            int sleepMode = 0;
            int size = records.size();
            for (int j = 0; j < size; j++) {
                record = records.get(j);
                L.e("～～～～："+record.toString());
                String tm = record.getRecordTm();
                // Consecutive records with the same derived mode are merged into one segment.
                // Modes 2,2,4 give a mode-2 segment with ids 0 to 2 and a mode-4 segment with ids
                // 2 to 3. A segment's end id is the index of the record that starts the next
                // segment, or one past the last record.
                int tempMode = RecordSleepUtils.sleepMode(record.getMode(), record.getSteps());
                //起始睡眠段数据
                if (sleepMode == 0) {
                    sleepMode = tempMode;
                    entitySleep = new EntitySleep(j, i, tempMode, tm, "");
                }
                //中间睡眠段数据
                if (sleepMode != tempMode) {
                    sleepMode = tempMode;
                    entitySleep.setEndId(i);
                    // A closed segment ends at the time of the record that opens the next segment.
                    entitySleep.setEndTm(tm);
                    segments.add(entitySleep);
                    L.e("构建睡眠数据信息：" + entitySleep.toString());
                    entitySleep = new EntitySleep(j, i, tempMode, tm, "");
                }
                //末尾睡眠段数据
                if (size - 1 == i) {
                    entitySleep.setEndId(i + 1);
                    entitySleep.setEndTm(tm);
                    segments.add(entitySleep);
                }
                i++;
            }
        }
        return segments;
    }

    public class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {


            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A fling counts only when the finger travels more than 120 pixels horizontally at
            // over 200 pixels per second; moving right to left goes forward a day.
            if ((e1.getX() - e2.getX()) > 120 && Math.abs(velocityX) > 200) {
                //左滑动,显示后一天的数据
                pageDay(false);
                return true;
            }
            if ((e2.getX() - e1.getX()) > 120 && Math.abs(velocityX) > 200) {
                //右滑动,显示前一天的数据
                pageDay(true);
                return true;
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown keeps the detector receiving the rest of the gesture, so
            // onFling can fire.
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_details_sleep, container, false);
            recordDao = new RecordDao(getContext(), Record.class);
            setupViews();
        }

        // The date is reset to today on every view creation, even when the cached view is reused.
        mDate = AndroidUtils.systemTimeMillis2Date(AndroidUtils.DATE);
        getDateTime(0);
        try {
            // Load failures are only printed; the texts keep their previous or zero values.
            sleep(mDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRootView;
    }


    private void setupViews() {
        imageStatistics = (ImageView) mRootView.findViewById(R.id.imageStatistics);
        imageStatistics.setOnClickListener(this);

        rbSport = (RadioButton) mRootView.findViewById(R.id.rb_sports);
        rbSport.setOnClickListener(this);


        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaLT37ThinCondensed.ttf");
        // Flings on the root view page between days the same way the arrow buttons do.
        final GestureDetector gesture = new GestureDetector(this.getActivity(), new MyOnGestureListener());
        mRootView.setOnTouchListener(setOnTouchListener(gesture));
        leftView = (ImageView) mRootView.findViewById(R.id.leftView);
        leftView.setOnClickListener(this);
        rightView = (ImageView) mRootView.findViewById(R.id.rightView);
        rightView.setOnClickListener(this);
        textDate = (TextView) mRootView.findViewById(R.id.textDate);
        imageBack = (ImageView) mRootView.findViewById(R.id.imageBack);
        imageBack.setOnClickListener(this);
        layoutSlpTime = (LinearLayout) mRootView.findViewById(R.id.layoutSlpTime);
        txtStartSlp = (TextView) mRootView.findViewById(R.id.tvStartSlp);
        txtEndSlp = (TextView) mRootView.findViewById(R.id.tvEndSlp);
        chart = (ColumnChartView) mRootView.findViewById(R.id.sleepChartDetails);
        // Selection starts disabled here, since hasLabelForSelected is false; generateData enables
        // it once data is loaded.
        chart.setValueSelectionEnabled(hasLabelForSelected);
        chart.setZoomEnabled(false);
        chart.setOnValueTouchListener(chartOnValueSelectListener);
        textSleepTime = (TextView) mRootView.findViewById(R.id.textSleepTime);
        textSleepTime.setText(getString(R.string.param_sleep_detail_time, getString(R.string.param_hour, "0")));
        textDeepSleep = (TextView) mRootView.findViewById(R.id.textDeepSleep);
        textDeepSleep.setText(RecordSleepUtils.formatSleepTime(0));
        textDeepSleep.setTypeface(typeFace);
        textLightSleep = (TextView) mRootView.findViewById(R.id.textLightSleep);
        textLightSleep.setText(RecordSleepUtils.formatSleepTime(0));
        textLightSleep.setTypeface(typeFace);
        textWakeup = (TextView) mRootView.findViewById(R.id.textWakeup);
        textWakeup.setText(RecordSleepUtils.formatSleepTime(0));
        textWakeup.setTypeface(typeFace);
        textNodata = (TextView) mRootView.findViewById(R.id.nodata);

        textDetails = (TextView) mRootView.findViewById(R.id.textDetails);
        layoutCharts = (LinearLayout) mRootView.findViewById(R.id.layoutCharts);
    }


    private ColumnChartOnValueSelectListener chartOnValueSelectListener = new ColumnChartOnValueSelectListener() {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
            // Nothing is shown for a tap before any day with data has been loaded.
            if (entitySleeps == null || entitySleeps.size() <= 0)
                return;
            for (EntitySleep entitySleep : entitySleeps) {
                int startId = entitySleep.getStartId();
                int endId = entitySleep.getEndId();
                int mode = entitySleep.getMode();
                L.e("entitySleep:" + entitySleep.toString());
                // Column c belongs to the segment with start s and end e when s is at most c and c
                // is below e, so c+1 falls in s+1 to e. For ids 0 to 2 and 2 to 3, column 1 gives
                // 2, which matches the first segment, and column 2 gives 3, which matches only the
                // second. Earlier segments end at or before s, so the first match is the right
                // one.
                final int tempId = columnIndex + 1;
                if (tempId >= startId && tempId <= endId) {
                    // Each record counts as 3, and the total is split by 60 into the two
                    // sleep_time values: ids 0 to 2 give 6, shown as 0 and 6.
                    final int totalSleep = (endId - startId) * 3;
                    L.e("totalSleep:" + totalSleep);
                    String sleepTime = getString(R.string.sleep_time, totalSleep / 60, totalSleep % 60);
                    String type = "";
                    // Modes 1, 2 and 4 map to awake, light and deep; any other mode leaves the
                    // type text empty.
                    switch (mode) {
                        case 1:
                            type = getString(R.string.sleep_wakeup);
                            break;
                        case 2:
                            type = getString(R.string.sleep_light);
                            break;
                        case 4:
                            type = getString(R.string.sleep_deep);
                            break;
                    }
                    L.e(entitySleep.toString());
                    String startTm = entitySleep.getStartTm();
                    String endTm = entitySleep.getEndTm();

                    // Characters 11 to 15 of each time are shown, so both times must be at least
                    // 16 characters long or substring throws. For a yyyy-MM-dd HH:mm:ss time this
                    // is HH:mm.
                    StringBuffer sb = new StringBuffer()
                            .append(startTm.substring(11, 16))
                            .append("~").append(endTm.substring(11, 16)).append("\n")
                            .append(type).append(" ").append(sleepTime);
                    textDetails.setText(sb.toString());

                    break;
                }

            }


        }

        @Override
        public void onValueDeselected() {
        }

    };

    /**
     * before moves back one day; forward moves are clamped to today in getDateTime.
     */
    private void pageDay(boolean before) {
        if (before) {
            getDateTime(-1);
        } else {
            getDateTime(1);
        }
        try {
            sleep(mDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void widgetClick(View v) {
        // The sports radio button pops this fragment before showing the sport details, so the two
        // screens replace each other instead of stacking.
        switch (v.getId()) {
            case R.id.imageStatistics:
                getInstance().showFragment(new FragmentStatistics(), "FragmentStatistics");
                break;
            case R.id.imageBack:
                getFragmentManager().popBackStack();
                break;
            case R.id.leftView:
                pageDay(true);
                break;
            case R.id.rightView:
                pageDay(false);
                break;
            case R.id.rb_sports:
                getFragmentManager().popBackStack();
                getInstance().showFragment(new FragmentHomeSportDetails(), "FragmentHomeSportDetails");
                break;
        }
    }


    private void getDateTime(int dayOffset) {
        //解析选中日期并获取当前日期
        Date date = AndroidUtils.string2Date(mDate, AndroidUtils.DATE);
        String currentTime = AndroidUtils.systemTimeMillis2Date(AndroidUtils.DATE);
        // The offset is applied to the current mDate, so repeated calls with -1 walk back one day
        // at a time.
        mDate = AndroidUtils.getSpecifiedDay(dayOffset, date, AndroidUtils.DATE);
        // When compareDate rejects the shifted date against today, mDate falls back to today and
        // the title becomes the fixed sports_yesterday_sleep text. Otherwise the title is mDate
        // shifted by -1 day.
        if (!AndroidUtils.compareDate(mDate, currentTime, AndroidUtils.DATE)) {
            mDate = currentTime;
            textDate.setText(R.string.sports_yesterday_sleep);

        } else {
            String dateTitle = AndroidUtils.getSpecifiedDayAfter(mDate, -1, AndroidUtils.DATE);
            textDate.setText(dateTitle);

        }
    }


    public View.OnTouchListener setOnTouchListener(final GestureDetector gesture) {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // performClick is called for every touch event before the detector sees it; the
                // detector's result decides whether the event is consumed.
                v.performClick();
                return gesture.onTouchEvent(event);
            }
        };
    }

    /**
     * 构造睡眠柱状图数据
     */
    private void generateData(List<Record> beans) {

        // The user's sleep window is shown beside the chart; it is the same window sleep() passes
        // to the query.
        int size = beans.size();
        txtStartSlp.setText(getUser().getSleepStartTime());
        txtEndSlp.setText(getUser().getSleepEndTime());
        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        //构造显示列列表组
        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        Record record = null;
        for (int i = 0; i < size; ++i) {
            values = new ArrayList<>();
            record = beans.get(i);
            int tempMode = RecordSleepUtils.sleepMode(record.getMode(), record.getSteps());
            String recordTime = record.getRecordTm();
            String hour = recordTime.substring(11, 16);
            // Every column has the same height of 4, so only the colour carries information. Light
            // and deep get their own colours, and every other mode uses the progress colour.
            switch (tempMode) {
                case 2:
                    values.add(new SubcolumnValue(4f, getResources().getColor(R.color.color_light)));
                    break;
                case 4:
                    values.add(new SubcolumnValue(4f, getResources().getColor(R.color.color_deep)));
                    break;
                default:
                	values.add(new SubcolumnValue(4f, getResources().getColor(R.color.color_home_progress)));
            }
            //构造一个即将显示的数据
            Column column = new Column(values).setHasLabelsOnlyForSelected(false);
            columns.add(column);
        }
        data = new ColumnChartData(columns);
        // A fill ratio of 1 makes adjacent columns touch, so a run of one mode reads as a single
        // band.
        data.setFillRatio(1f);
        //构造横坐标值集合，对应列列表组
        data.setAxisXBottom(new Axis(axisValues).setHasLines(false));

        chart.setColumnChartData(data);
        chart.setValueSelectionEnabled(true);//设置是否可以选择值，选择值
        chart.setZoomType(ZoomType.HORIZONTAL);//缩放类型水平
    }


    private void sleep(String date) throws Exception {
        // Records are queried for the given day limited to the user's sleep start and end times.
        List<Record> beans = recordDao.sleepDataForTime(date, getUser().getSleepStartTime(), getUser().getSleepEndTime());
        // times holds the total at index 0, then deep, light and awake at 1, 2 and 3, as the texts
        // below use them.
        int[] times = RecordSleepUtils.calSlpTm(beans);
        // The total is split by 60 into the two sleep_time values before it is wrapped in the
        // detail label.
        String sleepTimeStr = getString(R.string.sleep_time, times[0] / 60, times[0] % 60);

        textSleepTime.setText(getString(R.string.param_sleep_detail_time, sleepTimeStr));
        // The total label is set before this check, so it is filled whether or not the day has
        // records.
        if (beans != null && beans.size() > 0) {
            layoutSlpTime.setVisibility(View.VISIBLE);
            textNodata.setVisibility(View.GONE);
            layoutCharts.setVisibility(View.VISIBLE);

            textDeepSleep.setText(RecordSleepUtils.formatSleepTime(times[1]));
            textLightSleep.setText(RecordSleepUtils.formatSleepTime(times[2]));
            textWakeup.setText(RecordSleepUtils.formatSleepTime(times[3]));

            generateData(beans);
            // Segments are rebuilt only when there is data; with no data the chart is hidden, so
            // the listener cannot read the old list.
            this.entitySleeps = buildValueSelected(beans);
        } else {
            // INVISIBLE keeps the sleep-window row's space in the layout, while GONE collapses the
            // chart area.
            layoutSlpTime.setVisibility(View.INVISIBLE);
            textNodata.setVisibility(View.VISIBLE);
            layoutCharts.setVisibility(View.GONE);

            textDeepSleep.setText(RecordSleepUtils.formatSleepTime(0));
            textLightSleep.setText(RecordSleepUtils.formatSleepTime(0));
            textWakeup.setText(RecordSleepUtils.formatSleepTime(0));
        }


    }


    private void sleepTimeDialog() {
        // The dialog can only be closed by its buttons, because touches outside are ignored.
        final Dialog mDialog = new Dialog(getApp(), R.style.transpearentDialog);
        mDialog.setCanceledOnTouchOutside(false);
        View sleep_time = getInstance().getLayoutInflater().inflate(R.layout.dialog_edit_sleep_time, null);
        final TimePicker start_time_picker = (TimePicker) sleep_time.findViewById(R.id.sleepTimeStart);
        start_time_picker.setIs24HourView(true);
        final TimePicker end_time_picker = (TimePicker) sleep_time.findViewById(R.id.sleepTimeEnd);
        end_time_picker.setIs24HourView(true);
        Button ok = (Button) sleep_time.findViewById(R.id.buttonOk);
        Button cancel = (Button) sleep_time.findViewById(R.id.buttonCancel);
        mDialog.setContentView(sleep_time);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                String startTime;
                String endTime;
                int startTotal;
                int endTotal;
                // Before API 23 the deprecated getCurrentHour and getCurrentMinute are the
                // accessors. From 23 the start label uses getHour and getMinute, while the end
                // label and both minute totals still use the older calls.
                if (Build.VERSION.SDK_INT < 23) {
                    startTime = String.format("%02d:%02d", start_time_picker.getCurrentHour(), start_time_picker.getCurrentMinute());
                    endTime = String.format("%02d:%02d", end_time_picker.getCurrentHour(), end_time_picker.getCurrentMinute());
                    startTotal = start_time_picker.getCurrentHour() * 60 + start_time_picker.getCurrentMinute();
                    endTotal = end_time_picker.getCurrentHour() * 60 + end_time_picker.getCurrentMinute();
                } else {
                    startTime = String.format("%02d:%02d", start_time_picker.getHour(), start_time_picker.getMinute());
                    endTime = String.format("%02d:%02d", end_time_picker.getCurrentHour(), end_time_picker.getCurrentMinute());
                    startTotal = start_time_picker.getCurrentHour() * 60 + start_time_picker.getCurrentMinute();
                    endTotal = end_time_picker.getCurrentHour() * 60 + end_time_picker.getCurrentMinute();
                }

                String startDateTime = mDate + " " + startTime;
                String endDateTime = mDate + " " + endTime;
                // Minute-of-day totals detect a window crossing midnight: 22:00 gives 1320 and
                // 07:00 gives 420, so the start is not before the end and the day before mDate is
                // computed. Equal times are treated the same way.
                if (startTotal >= endTotal) {
                    String previousDate = AndroidUtils.getSpecifiedDayAfter(mDate, -1, AndroidUtils.DATE);
                }
            }
        });
        // The OK button is given an empty handler, so pressing it leaves the dialog open.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mDialog.show();
    }
}

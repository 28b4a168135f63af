/*
 * Shows step and sleep statistics for one week, month or year and lets the user move between
 * periods. The radio group picks the period kind and the two arrow views step back or forward.
 * Both go through loadData(type, isLeft), which moves mDate to the new period's start, builds the
 * header label, and undoes the move when AndroidUtils.compareDate returns true. An accepted period
 * reaches loadData(), which reads step totals and per-day records from the record DAO, counts
 * active and target-met days, and passes the results to the sport and sleep chart child fragments.
 * mType and mDate are the state all these steps share.
 */
package com.garravex.smartble.uwatch.fragment.statistics;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garravex.smartble.common.dao.IRecordDao;
import com.garravex.smartble.common.dao.IRecordSleepDao;
import com.garravex.smartble.common.dao.impl.RecordDao;
import com.garravex.smartble.common.dao.impl.RecordSleepDao;
import com.garravex.smartble.common.entity.Record;
import com.garravex.smartble.common.entity.RecordSleep;
import com.garravex.smartble.uwatch.ChartShowType;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;
import com.garravex.smartble.uwatch.utils.AndroidUtils;
import com.garravex.smartble.uwatch.utils.L;
import com.garravex.smartble.uwatch.view.MyScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FragmentStatistics extends SmartBleBaseFragment {

    private View mRootView;
    private ImageView imageBack;
    private ImageView leftView;
    private MyScrollView scrollView;
    private ImageView rightView;
    private TextView textDate;
    /**
     * Period kind of the data on screen; the arrows reuse it, so stepping keeps the same kind.
     */
    private ChartShowType mType = ChartShowType.WEEK;
    /**
     * Set to empty before each fresh load, so the date helpers get no base date instead of the
     * last shown period.
     */
    private String mDate = "";//只有进来的时候去从数据库查最新时间 最新一周、最新一月，以后都是手动增减
    private FragmentSportLineChart mFragmentSportLineChart;
    private FragmentSleepLineChart mFragmentSleepLineChart;
    private RadioGroup radioGroupSelect;

    private IRecordDao mRecordDao;
    private IRecordSleepDao mRecordSleepDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, DAOs and child charts are built only on the first call; later calls return the
        // cached root, so setupViews runs once per instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_statistics, container, false);
            mRecordDao = new RecordDao(getInstance(), Record.class);
            mRecordSleepDao = new RecordSleepDao(getInstance(), RecordSleep.class);
            setupViews();
        }
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((RadioButton) mRootView.findViewById(R.id.weekday)).setChecked(true);
        mDate = "";
        loadData(ChartShowType.WEEK, true);
    }

    private void setupViews() {
        mFragmentSportLineChart = new FragmentSportLineChart();
        mFragmentSleepLineChart = new FragmentSleepLineChart();
        // Each chart gets its own container through a separate transaction; commit is
        // asynchronous, so the charts are attached later, not by the time setupViews returns.
        getChildFragmentManager().beginTransaction().add(R.id.containerSport, mFragmentSportLineChart).commit();
        getChildFragmentManager().beginTransaction().add(R.id.containerSleep, mFragmentSleepLineChart).commit();
        imageBack = (ImageView) mRootView.findViewById(R.id.imageBack);
        imageBack.setOnClickListener(this);
        leftView = (ImageView) mRootView.findViewById(R.id.leftView);
        leftView.setOnClickListener(this);
        rightView = (ImageView) mRootView.findViewById(R.id.rightView);
        rightView.setOnClickListener(this);
        textDate = (TextView) mRootView.findViewById(R.id.textDate);
        radioGroupSelect = (RadioGroup) mRootView.findViewById(R.id.radioGroupSelect);
        radioGroupSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each kind clears mDate first, so the new kind is not stepped from a date of the
                // previous kind.
                switch (checkedId) {
                    case R.id.weekday:
                        mDate = "";
                        loadData(ChartShowType.WEEK, true);
                        break;
                    case R.id.month:
                        mDate = "";
                        loadData(ChartShowType.MONTH, true);
                        break;
                    case R.id.year:
                        mDate = "";
                        loadData(ChartShowType.YEAR, true);
                        break;
                }
            }
        });
        scrollView = (MyScrollView) mRootView.findViewById(R.id.scrollView);

        // Posted rather than called directly, so the scroll to the top runs after setupViews and
        // the current layout work have finished.
        new Handler().post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.imageBack:
                getFragmentManager().popBackStack();
                break;
            // Left passes isLeft true and right passes false, for the same period kind.
            case R.id.leftView:
                loadData(mType, true);
                break;
            case R.id.rightView:
                loadData(mType, false);
                break;
        }
    }

    //点击切换时间
    private void loadData(ChartShowType type, boolean isLeft) {
        // mType is set before the date check, so a rejected move still keeps the new kind; only
        // mDate is rolled back.
        mType = type;
        String dateText = "";
        // Kept so a rejected move can restore the previous period.
        String dateBackUp = mDate;
        switch (type) {
            case WEEK:
                mDate = AndroidUtils.getWeekQueryTm(isLeft, mDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(AndroidUtils.string2Date(mDate, AndroidUtils.DATETIME));
                // The week end is the start plus 6 days, a 7-day range shown as two month-day
                // parts joined by " ~ ".
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 6);
                String end = AndroidUtils.date2String(calendar.getTime(), AndroidUtils.DATE);
                // This slice and the (0, 7) and (0, 4) slices below assume the date string starts
                // in yyyy-MM-dd form, giving month-day, year-month and year.
                dateText = mDate.substring(5, 10) + " ~ " + end.substring(5, 10);
                break;
            case MONTH:
                mDate = AndroidUtils.getMonthTm(isLeft, mDate)[0];
                dateText = mDate.substring(0, 7);
                break;
            case YEAR:
                mDate = AndroidUtils.getYearTm(isLeft, mDate);
                dateText = mDate.substring(0, 4);
                break;
        }
        // Only when compareDate returns false are the label and charts updated; otherwise mDate
        // goes back to dateBackUp and the screen keeps the previous period. An exception from the
        // loads is printed and dropped, and the label already set stays.
        if (!AndroidUtils.compareDate(mDate, type)) {
            try {
                textDate.setText(dateText);
                loadData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mDate = dateBackUp;
        }
    }

    private void loadData() throws Exception {
        List<Record> days = new ArrayList<>();
        int totalDays = 0;
        int totalSteps = 0;
        switch (mType) {
            case WEEK:
                totalDays = 7;
                totalSteps = mRecordDao.sumTotalStep(ChartShowType.WEEK, mDate);
                days = mRecordDao.sumStepList(ChartShowType.WEEK, mDate);
                break;
            case MONTH:
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(AndroidUtils.string2Date(mDate, AndroidUtils.DATE));
                // Calendar months are zero-based, so the month text is lowered by one;
                // getActualMaximum then gives that month's length, e.g. month 02 in a non-leap
                // year becomes index 1 and 28 days.
                calendar.set(Calendar.MONTH, Integer.valueOf(mDate.substring(5, 7)) - 1);
                totalDays = calendar.getActualMaximum(Calendar.DATE);
                totalSteps = mRecordDao.sumTotalStep(ChartShowType.MONTH, mDate);
                days = mRecordDao.sumStepList(ChartShowType.MONTH, mDate);
                break;
            case YEAR:
                // The year view uses a fixed day count of 360, not a calendar count.
                totalDays = 360;
                totalSteps = mRecordDao.sumTotalStep(ChartShowType.YEAR, mDate);
                days = mRecordDao.sumStepList(ChartShowType.YEAR, mDate);
                break;
        }

        //目标步数
        int targetSteps = getUser().getTargetSteps();
        int finishedDays = 0;
        int sportDays = 0;
        // For a year the three figures come from year-level DAO queries, and totalStepsByYear
        // replaces the sum read above; week and month count them from the per-day list instead.
        if (mType == ChartShowType.YEAR) {
            finishedDays = mRecordDao.completeTargetByYear(mDate, targetSteps);
            totalSteps = mRecordDao.totalStepsByYear(mDate);
            sportDays = mRecordDao.totalSportDaysByYear(mDate);
        } else {
            AndroidUtils.systemTimeMillis2Date(AndroidUtils.DATE);
            // A day with any steps counts as a sport day and one at or above the target as
            // finished; e.g. target 8000 and steps 0, 5000, 9000 give 2 sport days and 1 finished
            // day. With a target of 0 every listed day counts as finished.
            for (int i = 0; i < days.size(); i++) {
                Record record = days.get(i);
                int step = record.getSteps();
                if (step > 0) {
                    sportDays = sportDays + 1;
                }
                if (step >= targetSteps) {
                    finishedDays = finishedDays + 1;
                }
                L.e("统计:" + record.toString());
            }
        }
        // Positional array: the sport chart has to read type, day count, finished days, total
        // steps and sport days in this order.
        Object params[] = {mType, totalDays, finishedDays,
                totalSteps, sportDays};
        mFragmentSportLineChart.loadData(days, mDate, params);

        // The sleep chart gets the same period and day count as the sport chart, with its own list
        // and score total.
        List<RecordSleep> recordSleeps = mRecordSleepDao.sumSleepList(mDate, mType);
        int totalScores = mRecordSleepDao.sumTotalScores(mType, mDate);
        mFragmentSleepLineChart.loadData(recordSleeps, mType, totalDays, mDate, totalScores);
    }
}

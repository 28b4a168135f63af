/*
 * Shows one day's step records as a 24-column hourly bar chart with a detail list below it. The
 * user pages by day with the arrow buttons or a horizontal fling, and paging never goes past
 * today. On first creation the fragment loads today's records and registers a receiver for
 * sync-progress and disconnect broadcasts. If a device is connected, it starts a store sync when
 * the last sync time is unknown or more than 180 seconds old, and shows a progress dialog. A
 * finished sync queues a heartbeat reset, closes the dialog and reloads the shown day, while a
 * disconnect opens a dialog that can leave the screen. mDate holds the shown day and is shared by
 * loadRecord, getDateTime and the paging paths.
 */
package com.garravex.smartble.uwatch.fragment.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.garravex.smartble.blelibrary.Actions;
import com.garravex.smartble.blelibrary.BleService;
import com.garravex.smartble.blelibrary.DAProtocol;
import com.garravex.smartble.common.dao.IRecordDao;
import com.garravex.smartble.common.dao.impl.RecordDao;
import com.garravex.smartble.common.dao.impl.UserDao;
import com.garravex.smartble.common.entity.PersistentBle;
import com.garravex.smartble.common.entity.Record;
import com.garravex.smartble.common.entity.User;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.adapter.StepDetailAdapter;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;
import com.garravex.smartble.uwatch.fragment.statistics.FragmentStatistics;
import com.garravex.smartble.uwatch.utils.AndroidUtils;
import com.garravex.smartble.uwatch.utils.L;
import com.garravex.smartble.uwatch.utils.T;

import java.util.ArrayList;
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

public class FragmentHomeSportDetails extends SmartBleBaseFragment {
    private Typeface face;
    private ImageView imageStatistics, imageBack, leftView, rightView;
    private ColumnChartView chart;
    private ColumnChartData data;
    private TextView textDetails, textDate, textNodata;
    private RadioButton rbSleep;
    private ListView sportDetails;
    private IRecordDao mRecordDao;
    private Context mContext;
    private View mRootView;
    /**
     * The day on screen, in AndroidUtils.DATE format. loadRecord queries by its first 10
     * characters, and getDateTime shifts it and clamps it to today.
     */
    private String mDate;
    private GestureDetector gesture;
    //是否显示选中某一天的值
    private boolean hasLabelForSelected = true;
    /**
     * Sync progress dialog, created by syncDialog and retitled or dismissed by the receiver. It
     * stays null if no sync was started from this screen.
     */
    private SweetAlertDialog pDialog;
    /**
     * Non-null while the disconnect dialog is open, so repeated disconnect broadcasts don't stack
     * dialogs. Both of its buttons set it back to null.
     */
    private SweetAlertDialog disconnectDialog;
    private StepDetailAdapter detailAdapter;
    private LinearLayout layoutCharts;
    /**
     * Registered once in onCreateView and unregistered in onDestroy, both through getInstance().
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Actions.ACTION_SYNC_STORE.equals(action)) { //同步数据
                String syncText = intent.getStringExtra("msg");
                if (pDialog != null && pDialog.isShowing())
                    pDialog.setTitleText(syncText);
                L.e("正在同步数据...." + syncText);
                // Intermediate broadcasts only retitle the dialog. On the one with syncFinished
                // true, the heartbeat reset is queued, the dialog closes and loadRecord(0) reloads
                // the shown day, so newly stored records appear.
                if (intent.getBooleanExtra("syncFinished", false)) {
                    L.e("数据同步完成...发送完成标识，切换心跳频率.");
                    BleService.AddCommand2Queue(DAProtocol.buildResetHeartbeat());
                    if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
                    try {
                        loadRecord(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (Actions.ACTION_GATT_DISCONNECTED.equals(action)) { //连接断开
                // The progress dialog is dismissed without an isShowing check, and the disconnect
                // dialog takes its place.
                if (pDialog != null) pDialog.dismiss();

                disconnectDialog();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused when the fragment comes back from the back
        // stack. Setup, the first load, receiver registration and the sync check therefore run
        // only on first creation.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_details_sport, container, false);
            gesture = new GestureDetector(getActivity(), new MyOnGestureListener());
            // The root and the list both use the same detector, so a fling over either one pages
            // the day.
            mRootView.setOnTouchListener(setOnTouchListener(gesture));
            mRecordDao = new RecordDao(getActivity(), Record.class);
            mContext = getActivity();
            setupViews();
            try {
                loadRecord(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Actions.ACTION_SYNC_STORE);
            filter.addAction(Actions.ACTION_GATT_DISCONNECTED);
            getInstance().registerReceiver(receiver, filter);
            if (getApp().getBleDevice() != null && BleService.getInstance().isConnect()) {
                PersistentBle persistentBle = getApp().getPersistentBle();
                if (persistentBle != null) {
                    String tm = persistentBle.getSyncTm();
                    if (tm != null) {
                        Date date = AndroidUtils.string2Date(tm, "yyyy-MM-dd HH:mm");
                        // Both times are in whole seconds, and the stored sync time has minute
                        // precision. For example, a last sync at 10:00 with now 10:04 gives
                        // timeSub 240, which is over 180 and starts a sync; at 10:02 the value is
                        // 120 and no sync starts.
                        long syncTimeStamp = date.getTime() / 1000;
                        long nowTimeStamp = System.currentTimeMillis() / 1000;
                        long timeSub = nowTimeStamp - syncTimeStamp;
                        L.e("最后同步的时间差：" + tm + ",,," + timeSub);
                        //超过3分钟，发起同步
                        if (timeSub > 180) {
                            BleService.getInstance().startSyncStore();
                            syncDialog();
                        }
                    } else {

                        // With no recorded sync time, a sync always starts. With no PersistentBle
                        // at all, nothing is started and no toast appears.
                        BleService.getInstance().startSyncStore();
                        syncDialog();
                    }
                }

            } else {
                // Without a device or a live connection the screen shows only stored records, and
                // no sync is attempted.
                T.show(getActivity(), R.string.state_not_connect);
            }
        }
        return mRootView;
    }

    private void setupViews() {
        imageStatistics = mRootView.findViewById(R.id.imageStatistics);
        imageStatistics.setOnClickListener(this);
        rbSleep = mRootView.findViewById(R.id.rb_sleep);
        rbSleep.setOnClickListener(this);
        // The thin condensed font is created once here and passed to every StepDetailAdapter built
        // in loadRecord.
        face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaLT37ThinCondensed.ttf");
        leftView = mRootView.findViewById(R.id.leftView);
        leftView.setOnClickListener(this);
        rightView = mRootView.findViewById(R.id.rightView);
        rightView.setOnClickListener(this);
        textDate = mRootView.findViewById(R.id.textDate);
        // Starts at today; the first loadRecord(0) keeps it there.
        mDate = AndroidUtils.systemTimeMillis2Date(AndroidUtils.DATE);
        imageBack = mRootView.findViewById(R.id.imageBack);
        imageBack.setOnClickListener(this);
        textDetails = mRootView.findViewById(R.id.textDetails);
        chart = mRootView.findViewById(R.id.sportChartDetails);
        chart.setZoomEnabled(false);
        chart.setValueSelectionEnabled(hasLabelForSelected);  //点击列柱体，显示数值
        sportDetails = mRootView.findViewById(R.id.sportDetails);
        // The list consumes its own touches, so it needs the same listener for flings over it to
        // page days.
        sportDetails.setOnTouchListener(setOnTouchListener(gesture));
        textNodata = mRootView.findViewById(R.id.nodata);
        layoutCharts = mRootView.findViewById(R.id.layoutCharts);
    }


    /**
     * pageUpDown is a day offset: -1 for the previous day, 1 for the next day, 0 to stay on mDate.
     */
    private void loadRecord(int pageUpDown) throws Exception {
        // 1、设置日期
        // 每次刚开始载入数据的时候都去加载当前日的数据,把日期限制在当前日期之内
        getDateTime(pageUpDown);
        String tagDate = mDate.substring(0, 10);
        // 2、 获取数据
        int incremental = 0;
        // Only for today, the live step count held by the app can be ahead of the stored records,
        // and the gap goes onto the chart's last record. For example, a stored sum of 3000 with a
        // live count of 3450 gives incremental 450; if the live count is not larger, 0 is added.
        if (tagDate.equals(AndroidUtils.systemTimeMillis2Date(AndroidUtils.DATE))) {
            int totalSteps = mRecordDao.sumTodayTotalStep();
            int syncSteps = getApp().getCurrentSteps();

            if (syncSteps > totalSteps) {
                incremental = syncSteps - totalSteps;
            } else {
                incremental = 0;
            }
        }
        UserDao userDao = new UserDao(mContext, User.class);
        // The user with id 1 is passed to the adapter. When it is missing, a new empty User is
        // used instead.
        User user = userDao.queryById(1);
        if (user == null) {
            user = new User();
        }
        List<Record> list = mRecordDao.queryByTm(tagDate);
        // When records exist, the chart and list show them. For an empty result, the chart is
        // rebuilt with 24 empty columns but hidden, the no-data text is shown, and the list gets
        // an empty adapter.
        if (list != null && list.size() != 0) {
            buildChartData(list, incremental);
            textNodata.setVisibility(View.GONE);
            layoutCharts.setVisibility(View.VISIBLE);
            detailAdapter = new StepDetailAdapter(face, list, user, getActivity());
            sportDetails.setAdapter(detailAdapter);
        } else {
            buildChartData(list, 0);
            textNodata.setVisibility(View.VISIBLE);
            layoutCharts.setVisibility(View.GONE);
            detailAdapter = new StepDetailAdapter(face, new ArrayList<Record>(), user, getActivity());
            sportDetails.setAdapter(detailAdapter);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration in onCreateView.
        getInstance().unregisterReceiver(receiver);
    }

    /**
     * before=true moves one day back and false one day forward. Load failures are only printed.
     */
    private void pageDay(boolean before) {
        try {
            if (before) {
                loadRecord(-1);
            } else {
                loadRecord(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.imageBack:
                getFragmentManager().popBackStack();
                break;
            case R.id.imageStatistics:
                getInstance().showFragment(new FragmentStatistics(), "FragmentStatistics");
                break;
            case R.id.rb_sleep:
                // This fragment is popped before the sleep details are shown.
                getFragmentManager().popBackStack();
                getInstance().showFragment(new FragmentHomeSleepDetails(), "FragmentHomeSleepDetails");
                break;
            case R.id.leftView:
                pageDay(true);
                break;
            case R.id.rightView:
                pageDay(false);
                break;
        }
    }

    /**
     * 设置日期
     */
    private void getDateTime(int dayOffset) {
        // The day is shifted by dayOffset from the current mDate, then compared with today.
        // Whenever compareDate(shifted, today) returns false, mDate falls back to today, so paging
        // forward from today stays on today.
        Date date = AndroidUtils.string2Date(mDate, AndroidUtils.DATE);
        String current = AndroidUtils.systemTimeMillis2Date(AndroidUtils.DATE);

        mDate = AndroidUtils.getSpecifiedDay(dayOffset, date, AndroidUtils.DATE);
        if (!AndroidUtils.compareDate(mDate, current, AndroidUtils.DATE)) {
            mDate = current;
        }
        textDate.setText(mDate);
    }

    /**
     * 构造列柱图表数据
     */
    private void buildChartData(List<Record> list, int incremental) {
        // Builds 24 hourly slots, each starting as a new Record with default steps. Each record is
        // placed by the hour at characters 11 to 12 of its time, so a time of HH:mm 08:30 lands in
        // column 8. A later record for the same hour overwrites an earlier one.
        Map<Integer, Record> maps;
        maps = new HashMap<>();
        for (int i = 0; i < 24; i++) {
            maps.put(i, new Record());
        }
        int listSize = list.size();
        for (int i = 0; i < listSize; i++) {
            Record record = list.get(i);
            String tm = record.getRecordTm();
            // The increment is added to the last record in list order, and the Record object
            // itself is changed. loadRecord passes this same list to the adapter, so the detail
            // list shows the raised count too.
            if (i == listSize - 1) {
                record.setSteps(record.getSteps() + incremental);
            }
            int position = Integer.valueOf(tm.substring(11, 13));
            maps.put(position, record);
        }

        List<AxisValue> axisValues = new ArrayList<>();
        List<Column> columns = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            Record record = maps.get(i);
            List<SubcolumnValue> subcolumnValues = new ArrayList<>();
            // Each hour has one subcolumn, whose height is that hour's step count.
            subcolumnValues.add(new SubcolumnValue(record.getSteps(), getResources().getColor(R.color.color_home_progress)));
            String s = String.format("%02d:00", i);
            axisValues.add(new AxisValue(i).setLabel(s));
            // Values are drawn only for the column the user taps.
            columns.add(new Column(subcolumnValues).setHasLabelsOnlyForSelected(true));

        }
        data = new ColumnChartData(columns);
        Axis axisX = new Axis(axisValues).setHasLines(false);
        data.setAxisXBottom(axisX);
        // The Y-axis label width is set to 5 characters.
        Axis axisY = new Axis().setHasLines(false).setMaxLabelChars(5);
        data.setAxisYLeft(axisY);
        chart.setColumnChartData(data);
        // Selection is turned on here whatever hasLabelForSelected holds.
        chart.setValueSelectionEnabled(true);  //点击
        chart.setZoomType(ZoomType.HORIZONTAL);  //界面只允许在横向移动

    }

    /**
     * performClick runs on every touch event before the detector sees it. The detector's return
     * value decides whether the event is consumed.
     */
    public View.OnTouchListener setOnTouchListener(final GestureDetector gesture) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                return gesture.onTouchEvent(event);
            }
        };
    }

    private void syncDialog() {
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        // The title starts as the sync_pct text filled with "..." until the first progress
        // broadcast replaces it.
        pDialog.setTitleText(getString(R.string.sync_pct, "..."));
        pDialog.show();
        // The dialog can't be cancelled, so it stays until the sync finishes or the link drops.
        pDialog.setCancelable(false);
    }

    public class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event keeps the listener receiving the rest of the
            // gesture, which onFling depends on.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling counts when horizontal travel is over 120 px and horizontal speed is over
            // 200 px/s. Right-to-left goes to the next day and left-to-right to the previous day.
            // For example, starting at x 400 and ending at x 200 with velocity -900 gives 200 >
            // 120 and 900 > 200, so the next day loads.
            if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                pageDay(false);
            } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                pageDay(true);
            } else {
                // Shorter or slower flings are not consumed.
                return false;
            }
            return true;
        }
    }

    private void disconnectDialog() {
        if (disconnectDialog == null) {
            disconnectDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
            disconnectDialog.setTitle(R.string.state_disconnect);
            disconnectDialog.show();
            disconnectDialog.setCancelable(false);
            // The button set as cancel carries the OK label and pops this screen. The button set
            // as confirm carries the Cancel label and only closes the dialog.
            disconnectDialog.setCancelButton(R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {

                    getFragmentManager().popBackStack();
                    disconnectDialog.dismiss();
                    disconnectDialog = null;

                }
            });
            disconnectDialog.setConfirmButton(R.string.dialog_cancel, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {

                    disconnectDialog.dismiss();
                    disconnectDialog = null;

                }
            });
        }
    }

}

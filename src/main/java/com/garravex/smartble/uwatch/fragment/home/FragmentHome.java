/*
 * Shows the home dashboard for a paired watch: today's steps, distance and calories, a progress
 * arc toward the user's step goal, the battery level, the connection state, and a side drawer of
 * settings entries. While the fragment is resumed, a timer queues a read-current-steps command to
 * BleService every 5 seconds. A broadcast receiver registered in onResume turns the service's
 * step, connection, sync, clear and device-info broadcasts into view updates, and onStop cancels
 * the timer and unregisters it. Step counts live in the application object and are persisted under
 * "current_steps" next to a "sync_time" date, so the first resume on a new day resets them to
 * zero. Clicks arrive in widgetClick, which opens settings fragments, shares a screenshot, rings
 * the watch or confirms a full data wipe.
 */
package com.garravex.smartble.uwatch.fragment.home;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravex.smartble.blelibrary.Actions;
import com.garravex.smartble.blelibrary.BleService;
import com.garravex.smartble.blelibrary.DAProtocol;
import com.garravex.smartble.common.dao.impl.DatabaseHelper;
import com.garravex.smartble.common.dao.impl.PersistentBleDao;
import com.garravex.smartble.common.entity.PersistentBle;
import com.garravex.smartble.common.entity.Record;
import com.garravex.smartble.common.entity.RecordSleep;
import com.garravex.smartble.common.entity.User;
import com.garravex.smartble.common.service.NotificationMonitorService;
import com.garravex.smartble.uwatch.CameraActivity;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;
import com.garravex.smartble.uwatch.fragment.settings.FragmentSettingAbout;
import com.garravex.smartble.uwatch.fragment.settings.FragmentSettingAlarmClock;
import com.garravex.smartble.uwatch.fragment.settings.FragmentSettingDevice;
import com.garravex.smartble.uwatch.fragment.settings.FragmentSettingMail;
import com.garravex.smartble.uwatch.fragment.settings.FragmentSettingRemindMe;
import com.garravex.smartble.uwatch.fragment.settings.FragmentSettingSteps;
import com.garravex.smartble.uwatch.fragment.settings.FragmentSettingUser;
import com.garravex.smartble.uwatch.labs.FragmentLabs;
import com.garravex.smartble.uwatch.utils.AndroidUtils;
import com.garravex.smartble.uwatch.utils.FileUtil;
import com.garravex.smartble.uwatch.utils.L;
import com.garravex.smartble.uwatch.utils.SPUtil;
import com.garravex.smartble.uwatch.utils.T;
import com.garravex.smartble.uwatch.view.ArcProgress;
import com.garravex.smartble.uwatch.view.TextViewItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Views register this fragment as their click listener, and those clicks are handled in
 * widgetClick, which overrides the base fragment's method.
 */
public class FragmentHome extends SmartBleBaseFragment {

    private ArcProgress arcProgress;
    private LinearLayout fl_left_menu_container;
    protected DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ImageView imageSetting, imageShared, imageBat;
    private TextView textDistance, textSteps, textCal, textState, textSportsDistance;
    private TextViewItem itemGoalSetting, itemUserSetting, itemAlarmClockSetting, itemDeviceSetting, itemCallDevice,
            itemCleanData, itemSmartAlertSetting, itemAboutUsSetting, itemSosSetting, itemCameraSetting,
            itemLabSetting;
    /**
     * Starts at 10000 but is overwritten from the user's target steps in initSportData before it
     * is used as the progress divisor.
     */
    private int targetStep = 10000;
    private User mUser;
    /**
     * Kept across view recreation: onCreateView inflates the layout only while this is null and
     * otherwise returns the same root.
     */
    private View mRootView;
    private Context mContext;

    /********定时器主动获取当前步数*******/
    private Timer syncStepsTimer;

    /**
     * A timer is created only when none exists, so repeated onResume calls do not stack timers.
     * The first read is queued at once (delay 0) and then every 5000 ms.
     */
    private void startSyncStepsTimer() {
        if (syncStepsTimer == null) {
            syncStepsTimer = new Timer();
            syncStepsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread and only queues a command. Step counts
                    // reach the UI through the receiver's ACTION_CUR_STEPS branch.
                    BleService.AddCommand2Queue(DAProtocol.buildReadCurSteps());
                }
            }, 0, 5000); //每5s执行一次
        }
    }

    /**
     * The field is reset to null because a cancelled java.util.Timer cannot schedule again; the
     * next startSyncStepsTimer then builds a fresh one.
     */
    private void cancelSyncStepsTimer() {
        if (syncStepsTimer != null) {
            syncStepsTimer.purge();
            syncStepsTimer.cancel();
            syncStepsTimer = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_home, container, false);
            // The base fragment's getInstance result serves as the Context for toasts, dialogs,
            // the package manager and receiver unregistering.
            mContext = getInstance();
        }
        // Runs on every onCreateView, even when the root is reused, so view fields and listeners
        // are looked up and attached again.
        setupViews();
        // Fills the numbers from the application's cached battery and step values, so the screen
        // is populated before the first broadcast arrives.
        initSportData();
        return mRootView;
    }

    @Override
    public void onResume() {
        // The isHome flag limits the Bluetooth enable prompt to once per view lifetime;
        // onDestroyView clears it so a recreated view may ask again.
        if (!getApp().isHome()) {
            getApp().setHome(true);
            //检查蓝牙是否打开
            if (!checkBT(mContext)) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 101 is matched in onActivityResult, which initializes BleService on
                // RESULT_OK.
                startActivityForResult(intent, 101);
            }
        }
        // A battery value of 0 counts as unknown and triggers a read. The disconnect branch of the
        // receiver sets it to 0, so the next resume after a disconnect queues a fresh read.
        if (getApp().getBattery() == 0) {
            BleService.AddCommand2Queue(DAProtocol.buildReadBat());
        } else {
            imageBat.setImageResource(AndroidUtils.battery(getApp().getBattery()));
        }

        startSyncStepsTimer();
        // Registered on the activity at each resume and paired with the unregister in onStop.
        getActivity().registerReceiver(receiver, initIntentFilter());
        //检查绑定的设备连接状态
        if (getApp().getPersistentBle() != null) {
            if (BleService.getInstance() != null && BleService.getInstance().isConnect()) {
                textState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bt_state_connected, 0, 0, 0);
                textState.setText(getString(R.string.state_connected));
            } else {
                textState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bt_state_unconnected, 0, 0, 0);
                textState.setText(getString(R.string.state_not_connect));
            }
        } else {
            textState.setText(getString(R.string.state_not_connect));
            textState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bt_state_add, 0, 0, 0);
        }
        //检查是否跨天
        String syncTime = SPUtil.getInstance(getActivity()).getStringValue("sync_time", "");
        // Example: if "sync_time" holds yesterday's date, the else branch stores today's date,
        // zeroes the saved and in-memory counts and redraws. On the same day, the saved count is
        // restored into the application instead.
        String currentDate = AndroidUtils.systemTimeMillis2Date(AndroidUtils.DATE);
        if (currentDate.equals(syncTime)) {
            int stepCount = SPUtil.getInstance(getActivity()).getIntValue("current_steps", 0);
            getApp().setCurrentSteps(stepCount);
        } else {
            SPUtil.getInstance(getActivity()).saveStringValue("sync_time", AndroidUtils.systemTimeMillis2Date(AndroidUtils.DATE));
            SPUtil.getInstance(getActivity()).saveIntValue("current_steps", 0);
            getApp().setCurrentSteps(0);
            // Redraw is needed here because onCreateView has already displayed the previous day's
            // count.
            initSportData();
        }

        toggleNotificationListenerService();

        super.onResume();
    }

    /**
     * Available only from API 18 (JELLY_BEAN_MR2), where notification listener services were
     * introduced. Disabling and then re-enabling the component, with DONT_KILL_APP so the process
     * keeps running, is a common way to make the system bind the listener again.
     */
    private void toggleNotificationListenerService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            PackageManager pm = mContext.getPackageManager();
            pm.setComponentEnabledSetting(new ComponentName(mContext, NotificationMonitorService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(new ComponentName(mContext, NotificationMonitorService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the next created home view prompt for Bluetooth again in onResume.
        getApp().setHome(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops queuing step reads while the fragment is not visible; a later onResume starts a
        // new timer.
        cancelSyncStepsTimer();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the exception is caught and printed instead of crashing onStop.
        try {
            mContext.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can update views
     * directly.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Actions.ACTION_CUR_STEPS.equals(action)) {
                // A missing extra reads as 0. The value is stored in the application, and
                // initSportData recomputes every figure from it.
                int steps = intent.getIntExtra("current_steps", 0);
                getApp().setCurrentSteps(steps);

                initSportData();

            } else if (Actions.ACTION_GATT_CONNECTED.equals(action)) {
                textState.setText(getString(R.string.state_connected));
                textState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bt_state_connected, 0, 0, 0);
            } else if (Actions.ACTION_GATT_DISCONNECTED.equals(action)) {
                // Clearing the cached level makes the next onResume queue a battery read, and the
                // icon shows level 0 in the meantime.
                getApp().setBattery(0);
                imageBat.setImageResource(AndroidUtils.battery(0));
                textState.setText(R.string.state_disconnect);
                textState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bt_state_unconnected, 0, 0, 0);
            } else if (Actions.ACTION_SYNC_STORE.equals(action)) {
                // Sync progress messages replace the connection label until the next connection
                // change or resume sets it again.
                textState.setText(intent.getStringExtra("msg"));
            } else if (Actions.ACTION_CLEAR_DEVICE.equals(action)) {
                //提示清除成功
                T.show(mContext, R.string.clear_data_success);
            } else if (Actions.ACTION_BLE_INFO.equals(action)) {
                int bleVersion = intent.getIntExtra("ble_info", 0);
                int customCode = intent.getIntExtra("custom_code", 0);
                // The SOS entry is hidden when the custom code is 4 or the BLE version is 2, and
                // shown for any other pair of values.
                if (customCode == 4 || bleVersion == 2) {
                    itemSosSetting.setVisibility(View.GONE);
                } else {
                    itemSosSetting.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private void setupViews() {
        fl_left_menu_container = (LinearLayout) mRootView.findViewById(R.id.fl_left_menu_container);

        mDrawerLayout = (DrawerLayout) mRootView.findViewById(R.id.dl_drawerlayout);
        // No toolbar is passed. The two android.R strings serve as the drawer's open and close
        // accessibility descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(getInstance(), mDrawerLayout, null, android.R.string.ok, android.R.string.cancel) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                SmartBleBaseFragment.getInstance().invalidateOptionsMenu();// creates call to onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                SmartBleBaseFragment.getInstance().invalidateOptionsMenu();
            }
        };

        // syncState aligns the toggle's indicator with the drawer's current open or closed state
        // before the toggle is installed as the listener.
        mDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        imageSetting = (ImageView) mRootView.findViewById(R.id.imageSetting);
        imageSetting.setOnClickListener(this);
        imageShared = (ImageView) mRootView.findViewById(R.id.imageShared);
        imageShared.setOnClickListener(this);
        imageBat = (ImageView) mRootView.findViewById(R.id.imageBat);
        textState = (TextView) mRootView.findViewById(R.id.textState);
        textState.setOnClickListener(this);

        arcProgress = (ArcProgress) mRootView.findViewById(R.id.arc_progress);
        arcProgress.setOnClickListener(this);

        // The font is loaded from assets on every setupViews call and applied to the three number
        // views only; the unit label keeps its default face.
        Typeface fontFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaLT37ThinCondensed.ttf");
        // The layout ids text1, text2 and text3 map to distance, steps and calories in that order.
        textDistance = (TextView) mRootView.findViewById(R.id.text1);
        textDistance.setTypeface(fontFace);
        textSteps = (TextView) mRootView.findViewById(R.id.text2);
        textSteps.setTypeface(fontFace);
        textCal = (TextView) mRootView.findViewById(R.id.text3);
        textCal.setTypeface(fontFace);
        textSportsDistance = (TextView) mRootView.findViewById(R.id.text_sports_distance);

        itemDeviceSetting = (TextViewItem) mRootView.findViewById(R.id.itemDeviceSetting);
        itemDeviceSetting.setOnClickListener(this);
        itemDeviceSetting.setText(getString(R.string.settings_device_change));

        itemCallDevice = (TextViewItem) mRootView.findViewById(R.id.itemCallDevice);
        itemCallDevice.setOnClickListener(this);

        itemUserSetting = (TextViewItem) mRootView.findViewById(R.id.itemUserSetting);
        itemUserSetting.setOnClickListener(this);
        itemGoalSetting = (TextViewItem) mRootView.findViewById(R.id.itemGoalSetting);
        itemGoalSetting.setOnClickListener(this);
        itemAlarmClockSetting = (TextViewItem) mRootView.findViewById(R.id.itemAlarmClockSetting);
        itemAlarmClockSetting.setOnClickListener(this);
        itemCleanData = (TextViewItem) mRootView.findViewById(R.id.itemCleanData);
        itemCleanData.setOnClickListener(this);
        itemSmartAlertSetting = (TextViewItem) mRootView.findViewById(R.id.itemSmartAlertSetting);
        itemSmartAlertSetting.setOnClickListener(this);
        itemAboutUsSetting = (TextViewItem) mRootView.findViewById(R.id.itemAboutUsSetting);
        itemAboutUsSetting.setOnClickListener(this);
        itemSosSetting = (TextViewItem) mRootView.findViewById(R.id.itemSosSetting);
        itemSosSetting.setOnClickListener(this);
        itemCameraSetting = (TextViewItem) mRootView.findViewById(R.id.itemCameraSetting);
        itemCameraSetting.setOnClickListener(this);
        itemLabSetting = (TextViewItem) mRootView.findViewById(R.id.itemLabSetting);
        itemLabSetting.setOnClickListener(this);
    }

    /**
     * Lists exactly the six actions tested by the receiver's branches; an action not added here
     * would never reach onReceive.
     */
    private static IntentFilter initIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Actions.ACTION_GATT_CONNECTED);
        filter.addAction(Actions.ACTION_GATT_DISCONNECTED);
        filter.addAction(Actions.ACTION_SYNC_STORE);
        filter.addAction(Actions.ACTION_CUR_STEPS);
        filter.addAction(Actions.ACTION_CLEAR_DEVICE);
        filter.addAction(Actions.ACTION_BLE_INFO);
        return filter;
    }

    /**
     * Recomputes every dashboard figure from the application's battery and step values and the
     * current user, so each caller gets a complete redraw.
     */
    public void initSportData() {
        int battery = getApp().getBattery();
        imageBat.setImageResource(AndroidUtils.battery(battery));

        mUser = getUser();
        targetStep = mUser.getTargetSteps();
        int curSteps = getApp().getCurrentSteps();
        // The division by 100 yields the value that the following branches compare and display as
        // metres.
        double distance = AndroidUtils.calcDistance(curSteps, (int) mUser.getStride()) / 100;
        float weight = mUser.getWeight();

        // Unit 0 is metric. Example: 1530 m is at least 1000 and shows "1.5" with the km label,
        // while 850.4 m shows "850" with the m label.
        if (mUser.getUnit() == 0) {
            if (distance >= 1000) {
                textSportsDistance.setText(R.string.sports_distance_km);
                textDistance.setText(String.format("%.1f", distance / 1000));

            } else {
                textSportsDistance.setText(R.string.sports_distance_m);
                textDistance.setText(String.format("%.0f", distance));
            }
        } else {
            // The imperial branch converts the weight by 0.4535924 (pounds to kilograms), so
            // calcCal receives kilograms in both branches, and converts metres to yards by
            // 1.0936133.
            weight = (float) (weight * 0.4535924);
            distance = distance * 1.0936133;
            // 1760 yards make one mile, and miles are shown with one decimal. For example, 2000 m
            // gives about 2187 yd, which is about 1.24 mi and displays as "1.2".
            if (distance >= 1760) {
                textSportsDistance.setText(R.string.sports_distance_mi);
                textDistance.setText(String.format("%.1f", distance / 1760));
            } else {
                textSportsDistance.setText(R.string.sports_distance_yd);
                textDistance.setText(String.format("%.0f", distance));
            }
        }
        // Calories come from steps, weight and stride, and the fraction is dropped by the int
        // cast.
        int cal = (int) AndroidUtils.calcCal(curSteps, weight, mUser.getStride());
        textSteps.setText(curSteps + "");
        textCal.setText(cal + "");
        // Percentage of the goal, truncated. Example: 7500 of 10000 steps gives 75, and 12000
        // steps gives 120, which is passed on unchanged.
        arcProgress.setProgress((int) (((double) curSteps / (double) targetStep) * 100));
        arcProgress.setBottomText(getString(R.string.sports_today));
        // The target label reads the goal from a second getUser call rather than from targetStep.
        arcProgress.setTargetText(getString(R.string.sports_target, getUser().getTargetSteps() + ""));
    }

    @Override
    public void widgetClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.imageSetting://左菜单
                // The drawer is opened only when closed, and the toggle is synced afterwards to
                // match.
                if (!mDrawerLayout.isDrawerOpen(fl_left_menu_container)) {
                    mDrawerLayout.openDrawer(fl_left_menu_container);
                    mDrawerToggle.syncState();
                }
                break;
            case R.id.arc_progress://运动详情
                getInstance().showFragment(new FragmentHomeSportDetails(), "FragmentHomeSportDetails");
                break;
            case R.id.imageShared://分享运动信息
                // The message embeds the in-memory step count; shared attaches a screenshot when
                // one could be written.
                shared("今天走了" + getApp().getCurrentSteps() + "步");
                break;
            case R.id.itemDeviceSetting:
                getInstance().showFragment(new FragmentSettingDevice(), "FragmentSettingDevice");
                break;
            case R.id.itemGoalSetting:
                getInstance().showFragment(new FragmentSettingSteps(), "FragmentSettingSteps");
                break;
            case R.id.itemUserSetting:
                getInstance().showFragment(new FragmentSettingUser(), "FragmentSettingUser");
                break;
            case R.id.itemAlarmClockSetting:
                getInstance().showFragment(new FragmentSettingAlarmClock(), "FragmentSettingAlarmClock");
                break;
            case R.id.itemCleanData:
                //清除数据
                if (BleService.getInstance().isConnect()) {
                    syncDialog();
                } else {
                    T.show(mContext, R.string.sync_tip_connect);
                }
                break;
            case R.id.itemAboutUsSetting:
                getInstance().showFragment(new FragmentSettingAbout(), "FragmentSettingAbout");
                break;
            case R.id.itemCallDevice:
                //手表通知
                if (BleService.getInstance().isConnect()) {
                    // The toast confirms only that the ring command was queued, not that the watch
                    // received it.
                    BleService.AddCommand2Queue(DAProtocol.buildRemind(DAProtocol.REMIND_CALL_BT));
                    T.show(mContext, R.string.settings_call_band);
                } else {
                    T.show(mContext, R.string.sync_tip_connect);
                }
                break;
            case R.id.itemSosSetting:
                getInstance().showFragment(new FragmentSettingMail(), "FragmentSettingMail");
                break;
            case R.id.itemSmartAlertSetting:
                getInstance().showFragment(new FragmentSettingRemindMe(), "FragmentSettingRemindMe");
                break;
            case R.id.itemCameraSetting:
                if (BleService.getInstance().isConnect()) {
                    intent = new Intent(mContext, CameraActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else {
                    T.show(mContext, getString(R.string.sync_tip_connect));
                }
                break;
            case R.id.itemLabSetting:
                getInstance().showFragment(new FragmentLabs(), "FragmentLabs");
                break;
            case R.id.textState://绑定设备
                // Tapping the state text opens device settings, whether or not a device is bound.
                getInstance().showFragment(new FragmentSettingDevice(), "FragmentSettingDevice");
                break;
        }
    }

    /**
     * 分享
     */
    private void shared(String shareMsg) {
        // The screenshot is taken before the share intent is built, so the captured image shows
        // the dashboard as it looks at tap time.
        String imagePath = takeScreenShot(getActivity());
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // With a path whose file exists, a JPEG stream is attached. A null or empty path (failed
        // write) falls back to a plain-text share of the message.
        if (imagePath != null && !imagePath.equals("")) {
            File file = new File(imagePath);
            if (file.exists() && file.isFile()) {
                shareIntent.setType("image/jpg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
        } else {
            shareIntent.setType("text/plain");
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享标题");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
        // The chooser is started with NEW_TASK set on the inner intent, and the subject and text
        // extras go to whichever app the user picks.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, "UWatch 运动分享"));
    }

    // 获取指定Activity的屏幕快照
    private String takeScreenShot(Activity activity) {
        // The screenshot always goes to the same camera image path, so each share overwrites the
        // previous file. No path is returned when writing it failed.
        String imagePath = FileUtil.getCameraImgPath(activity);
        // View是你需要截图的View
        View view = activity.getWindow().getDecorView();
        // The decor view covers the whole window, so enabling and building its drawing cache
        // yields a bitmap of everything shown.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        FileOutputStream fos = null;

        File imageFile = new File(imagePath);
        try {
            fos = new FileOutputStream(imageFile);
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            // Returning null tells shared to send text only.
            imagePath = null;
        } finally {
            // the bitmap is only recycled when the stream closed cleanly
            try {
                fos.close();
                bitmap.recycle();
            } catch (Exception e) {

            }
            // The cache is destroyed and disabled in finally, so the window does not keep the
            // capture whether or not writing succeeded.
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(false);
        }
        return imagePath;
    }

    /**
     * Touching outside does not close the dialog, so the user must press OK or Cancel.
     */
    private void syncDialog() {
        final Dialog mDialog = new Dialog(mContext, R.style.transpearentDialog);
        mDialog.setCanceledOnTouchOutside(false);
        View mainView = getInstance().getLayoutInflater().inflate(R.layout.dialog_base, null);
        ((TextView) mainView.findViewById(R.id.textTitle)).setText(R.string.settings_clear_data);
        ((TextView) mainView.findViewById(R.id.textMsg)).setText(R.string.settings_tip_clear_data);
        mDialog.setContentView(mainView);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.buttonOk:
                        if (BleService.getInstance().isConnect()) {
                            // Pending commands, such as queued step reads, are dropped first so
                            // the clear-flash command is not waiting behind them.
                            BleService.removeCommandQueue();
                            BleService.AddCommand2Queue(DAProtocol.buildClearFlash());
                            try {
                                // The local step and sleep record tables are emptied and their
                                // sequences reset through SQL built by AndroidUtils, matching the
                                // wipe sent to the watch.
                                DatabaseHelper.getInstance(mContext).getDao(Record.class).executeRaw(AndroidUtils.sqlClearTable("tb_record"));
                                DatabaseHelper.getInstance(mContext).getDao(Record.class).executeRaw(AndroidUtils.sqlSeqTable("tb_record"));
                                DatabaseHelper.getInstance(mContext).getDao(RecordSleep.class).executeRaw(AndroidUtils.sqlClearTable("tb_record_sleep"));
                                DatabaseHelper.getInstance(mContext).getDao(RecordSleep.class).executeRaw(AndroidUtils.sqlSeqTable("tb_record_sleep"));
                                // Only the saved count is zeroed here; the application's in-memory
                                // count keeps its value until the next step broadcast or day
                                // change.
                                SPUtil.getInstance(mContext).saveIntValue("current_steps", 0);

                                // reset the sync position of the bound device
                                String time = AndroidUtils.date2String(new Date(), "yyyy-MM-dd HH:mm");
                                // The bound device's sync index is set to 0 and its sync time to
                                // the current minute, and the record is written back through
                                // PersistentBleDao.
                                PersistentBle ble = getApp().getPersistentBle();
                                ble.setSyncIdx(0);
                                ble.setSyncTm(time);
                                new PersistentBleDao(SmartBleBaseFragment.getInstance(), PersistentBle.class).update(ble);

                            } catch (Exception e) {
                                // Any failure in the database steps is printed and skipped. The
                                // clear-flash command is already queued and the dialog still
                                // closes.
                                e.printStackTrace();
                            }

                            mDialog.dismiss();
                        } else {
                            T.show(mContext, R.string.sync_tip_connect);
                        }
                        break;
                    case R.id.buttonCancel:
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        mainView.findViewById(R.id.buttonOk).setOnClickListener(listener);
        mainView.findViewById(R.id.buttonCancel).setOnClickListener(listener);
        mDialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.e("main.result...");
        // Request code 100 is handled here but never started in this fragment; when the GPS
        // provider is enabled, it shows the location tip.
        if (requestCode == 100) {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // 获取GPS信息,若返回true则开启,返回false未开启
            if (gps) {
                T.show(mContext, R.string.bt_location_tip);
            }
        } else if (requestCode == 101) {
            // Answer to the Bluetooth enable request from onResume: OK initializes BleService, and
            // a refusal shows the Bluetooth tip.
            if (resultCode == Activity.RESULT_OK) {
                BleService.getInstance().initialize();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                T.show(mContext, R.string.bt_ble_tip);
            }
        }
    }
}

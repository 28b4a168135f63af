/*
 * Runs one run or cycling session screen: a three-second countdown on Start, then pause and
 * resume, then End, which opens the matching map screen for the recorded sport. Session state
 * lives in the app object as a status (-1 none, 0 starting, 1 running, 2 paused) plus the sport
 * type, while the bound LocationService and its connection are static, so a later instance of this
 * screen picks up the same session. widgetClick handles the buttons, changeStatus moves between
 * the statuses and drives the service, and a receiver registered between onStart and onStop turns
 * elapsed-time broadcasts into hh:mm:ss text.
 */
package com.garravex.smartble.uwatch.labs;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garravex.smartble.blelibrary.Actions;
import com.garravex.smartble.common.service.LocationService;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;
import com.garravex.smartble.uwatch.utils.GPSUtils;
import com.garravex.smartble.uwatch.utils.L;

/**
 * description:显示运动时间 距离(行走 骑行显示里程) 速度 燃烧的热量
 */
public class FragmentSportMain extends SmartBleBaseFragment {

    private View mRootView;
    private ImageView imageBack, imageSportRecord;
    private Context mContext;
    private TextView txtLocationType, txtDistance, txtSpeed, txtUseTime,
            txtCal, txtGpsInfo, textTitle, textCountDown;
    private Button btnStart, btnEnd;
    /**
     * Next digit for the countdown; reset to 3 before each start.
     */
    private int tick = 3;
    /**
     * Null while no session is bound; the Start button tests it to tell a new session from a pause
     * or resume.
     */
    private static LocationService locationService;
    private int sportType;//运动类型
    private Typeface mTypeface;
    private RadioGroup rgLocation;
    private LinearLayout layoutMain;

    /**
     * 4000 ms with 1000 ms ticks; each tick shows the current digit and animates it, and onFinish
     * swaps the countdown back to the main layout.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(4000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Post-decrement shows the value before lowering it, so the first tick displays 3 and
            // leaves tick at 2.
            textCountDown.setText(String.valueOf(tick--));
            AlphaAnimation alphaAction = new AlphaAnimation(0, 1);
            alphaAction.setDuration(1000);
            textCountDown.startAnimation(alphaAction);
            // Grows the digit from half to four times its size around its own center over one
            // second.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 4.0f, 0.5f, 4.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(1000);
            textCountDown.startAnimation(scaleAnimation);
        }

        @Override
        public void onFinish() {
            textCountDown.setVisibility(View.GONE);
            layoutMain.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below runs once per instance; a recreated view reuses the cached root without
        // resetting the location type or checking GPS again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_lab_sport_main, container, false);
            mContext = getActivity();
            // Loaded before setupViews, which applies it to the countdown and the four value
            // fields.
            mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/dincond_medium.ttf");
            // The opening screen must supply sport_type; a missing key reads as 0, and neither
            // title branch in setupViews matches it.
            sportType = getArguments().getInt("sport_type");
            setupViews();
            getApp().setLocationType(2);//默认设置为gps定位 用户设置可改
            // GPSUtils.openGPS is called only when GPSUtils reports GPS as off.
            boolean isOpen = GPSUtils.isOpen(getActivity());
            if (!isOpen) {
                GPSUtils.openGPS(getActivity());
            }
        }
        return mRootView;
    }

    /**
     * locationService stays null until the bind completes. Pause, resume and end all call it, so they
     * rely on the bind having finished. Both are static: a session keeps its one binding from Start
     * to End, even when the screen that bound it is popped.
     */
    private static ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for a binder from LocationService; any other binder type would
            // throw ClassCastException here.
            LocationService.MyBinder binder = (LocationService.MyBinder) service;
            locationService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; locationService keeps its last value.
            L.e("BandService disconnected!!!");
        }
    };

    public void setupViews() {
        imageBack = (ImageView) mRootView.findViewById(R.id.imageBack);
        imageBack.setOnClickListener(this);
        imageSportRecord = (ImageView) mRootView.findViewById(R.id.imageAdd);
        imageSportRecord.setOnClickListener(this);
        textTitle = (TextView) mRootView.findViewById(R.id.textTitle);
        textTitle.setText(R.string.labs);
        textCountDown = (TextView) mRootView.findViewById(R.id.textCountDown);
        textCountDown.setTypeface(mTypeface);
        layoutMain = (LinearLayout) mRootView.findViewById(R.id.layoutMain);
        txtLocationType = (TextView) mRootView.findViewById(R.id.txtLocationType);
        rgLocation = (RadioGroup) mRootView.findViewById(R.id.rg_location);
        // Sets the app-wide location type, 1 or 2, and updates the label text to match.
        rgLocation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.radio_amap:
                        getApp().setLocationType(1);
                        txtLocationType.setText("Current:AMap Location");
                        break;
                    case R.id.radio_gps:
                        getApp().setLocationType(2);
                        txtLocationType.setText("Current:GPS Location");
                        break;
                }
            }
        });
        txtGpsInfo = (TextView) mRootView.findViewById(R.id.txtGpsInfo);
        textTitle = (TextView) mRootView.findViewById(R.id.textTitle);
        if (sportType == LocationService.SPORT_TYPE_RUN) {//跑步
            textTitle.setText(R.string.labs_run);
        } else if (sportType == LocationService.SPORT_TYPE_CYCLING) {//骑行
            textTitle.setText(R.string.labs_cycling);
        }
        btnStart = (Button) mRootView.findViewById(R.id.btnStart);
        btnStart.setOnClickListener(this);
        btnEnd = (Button) mRootView.findViewById(R.id.btnEnd);
        btnEnd.setOnClickListener(this);
        txtDistance = (TextView) mRootView.findViewById(R.id.txtDistance);
        txtDistance.setTypeface(mTypeface);
        txtSpeed = (TextView) mRootView.findViewById(R.id.txtSpeed);
        txtSpeed.setTypeface(mTypeface);
        txtUseTime = (TextView) mRootView.findViewById(R.id.txtUseTime);
        txtUseTime.setTypeface(mTypeface);
        txtCal = (TextView) mRootView.findViewById(R.id.txtCal);
        txtCal.setTypeface(mTypeface);
        // Fields start at zero; the receiver below updates the elapsed time as broadcasts arrive.
        setValues(0, 0, "00:00:00", 0);
        // A reopened screen uses the running session's binding and shows what its status means.
        int sportStatus = getApp().getSportStatus();
        // Status 1 shows the stop drawable with 暂停 (pause), status 2 the start drawable with 继续
        // (resume); -1 and 0 keep the layout's defaults.
        if (sportStatus == 1 || sportStatus == 2) {
            btnStart.setBackground(getResources().getDrawable(sportStatus == 1 ? R.drawable.labs_button_stop : R.drawable.labs_button_start));
            btnStart.setText(sportStatus == 1 ? "暂停" : "继续");
            btnEnd.setVisibility(View.VISIBLE);
        }
    }

    private void setValues(int distance, int speed, String useTime, int cal) {
        txtDistance.setText(String.valueOf(distance));
        txtSpeed.setText(String.valueOf(speed));
        txtUseTime.setText(useTime);
        txtCal.setText(String.valueOf(cal));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so time broadcasts sent while the screen is
        // stopped are missed and the next one after a restart refreshes the text.
        IntentFilter filter = new IntentFilter(Actions.ACTION_USE_TIME);
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.imageBack:
                getFragmentManager().popBackStack();
                break;
            case R.id.imageAdd:
                // Passes this screen's own arguments bundle on, with sport_type written into it
                // again, so the record screen receives the same sport type.
                Bundle bundle = getArguments();
                bundle.putInt("sport_type", sportType);
                FragmentSportRecord mFragmentSportRecord = new FragmentSportRecord();
                mFragmentSportRecord.setArguments(bundle);
                getInstance().showFragment(mFragmentSportRecord, FragmentSportRecord.class.getSimpleName());
                break;
            case R.id.btnStart://开始
                // A null service means no session is bound, so Start begins one: status 0, sport
                // type saved, and the main layout hidden behind the countdown. When a service is
                // bound, the press only pauses or resumes through changeStatus.
                if (locationService == null) {
                    getApp().setSportStatus(0);
                    getApp().setSportType(sportType);
                    layoutMain.setVisibility(View.GONE);
                    textCountDown.setVisibility(View.VISIBLE);
                    tick = 3;
                    countDownTimer.start();
                }
                // With status just set to 0, this binds the service at once, so binding runs
                // alongside the countdown rather than after it.
                changeStatus();
                break;
            case R.id.btnEnd://结束
                // Ending sets the status back to -1 and drops the service, so the next start counts
                // down and binds again. The sport id is read before unbinding, while still bound.
                getApp().setSportStatus(-1);
                txtUseTime.setText("00:00:00");
                btnStart.setBackground(getResources().getDrawable(R.drawable.labs_button_start));
                btnStart.setText("开始");
                btnEnd.setVisibility(View.GONE);
                toMap(locationService.getSportId());
                mContext.unbindService(conn);
                locationService = null;
                break;
        }
    }

    /**
     * Moves one step per press: 0 binds the service and becomes 1; 1 becomes 2 and stops the
     * service's time recording; 2 becomes 1 and restarts it. Any other status, such as -1, does
     * nothing.
     */
    private void changeStatus() {
        int sportStatus = getApp().getSportStatus();
        switch (sportStatus) {
            case 0://开始
                Intent intent = new Intent(getActivity(), LocationService.class);
                intent.putExtra("sport_type", sportType);
                // BIND_AUTO_CREATE creates the service if needed; locationService is set only
                // later, in onServiceConnected.
                mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);//绑定服务
                btnStart.setBackground(getResources().getDrawable(R.drawable.labs_button_stop));
                btnStart.setText("暂停");
                // Status becomes 1 right after the bind request, before the connection callback
                // arrives.
                getApp().setSportStatus(1);
                btnEnd.setVisibility(View.VISIBLE);
                break;
            case 1://进行中
                getApp().setSportStatus(2);
                btnStart.setText("继续");
                locationService.stopRecordUseTime();
                btnStart.setBackground(getResources().getDrawable(R.drawable.labs_button_start));
                break;
            case 2:
                getApp().setSportStatus(1);
                locationService.startRecordUseTime();
                btnStart.setText("暂停");
                btnStart.setBackground(getResources().getDrawable(R.drawable.labs_button_stop));
                break;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // useTime is in seconds; e.g. 3725 gives hour 1, minute (3725 - 3600) / 60 = 2, second
            // 3725 % 60 = 5, shown as 01:02:05. A missing extra reads as 0 and shows 00:00:00.
            int useTime = intent.getIntExtra("useTime", 0);
            int hour = useTime / 3600;
            int minute = (useTime - hour * 3600) / 60;
            int second = useTime % 60;
            txtUseTime.setText(String.format("%02d:%02d:%02d", hour, minute, second));
        }
    };

    //运动结束 跳转到查看地图界面
    private void toMap(int sportId) {
        SmartBleBaseFragment map = null;
        // Cycling and run each open their own map screen.
        if (sportType == LocationService.SPORT_TYPE_CYCLING) {
            map = new FragmentSportMapCycling();
        } else if (sportType == LocationService.SPORT_TYPE_RUN) {
            map = new FragmentSportMapRun();
        }
        // The map screen gets the session's sport id under the key sportId, and its class's simple
        // name serves as the fragment tag.
        Bundle bundle = new Bundle();
        bundle.putInt("sportId", sportId);
        map.setArguments(bundle);
        getInstance().showFragment(map, map.getClass().getSimpleName());
    }
}

/*
 * Shows the labs menu of sport items and opens the screen for the chosen one. widgetClick routes
 * taps: back pops the stack, the offline map item opens FragmentOfflineMap, and run or cycling
 * open FragmentSportMain with a sport_type argument. When the app reports a sport session in
 * progress, setupViews reopens FragmentSportMain for it at once. A result with request code 1001
 * queues the APP_RESET command for the BLE service.
 */
package com.garravex.smartble.uwatch.labs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravex.smartble.blelibrary.BleService;
import com.garravex.smartble.blelibrary.DAProtocol;
import com.garravex.smartble.common.dao.ISportDetailDao;
import com.garravex.smartble.common.dao.impl.SportDetailDao;
import com.garravex.smartble.common.entity.SportDetail;
import com.garravex.smartble.common.service.LocationService;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;
import com.garravex.smartble.uwatch.labs.offlinemap.FragmentOfflineMap;
import com.garravex.smartble.uwatch.utils.L;
import com.garravex.smartble.uwatch.view.TextViewItem;

public class FragmentLabs extends SmartBleBaseFragment {

    private View mRootView;
    private ImageView imageBack;
    private TextViewItem itemRun, itemCycling, itemSwimming, itemOfflineMap, itemSitup, itemSkipRope, itemWeather;
    private Context mContext;
    private ISportDetailDao sportLocationDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Root view, context and DAO are made once, but setupViews runs on every call, so
        // listeners are set again and the session check repeats each time the view is recreated,
        // for example when returning from the back stack.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_labs, container, false);
            mContext = getActivity();
            sportLocationDao = new SportDetailDao(mContext, SportDetail.class);
        }
        setupViews();
        return mRootView;
    }

    private void setupViews() {
        imageBack = (ImageView) mRootView.findViewById(R.id.imageBack);
        imageBack.setOnClickListener(this);
        TextView textTitle = (TextView) mRootView.findViewById(R.id.textTitle);
        textTitle.setText(R.string.settings);
        //离线地图
        itemOfflineMap = (TextViewItem) mRootView.findViewById(R.id.itemOfflineMap);
        itemOfflineMap.setOnClickListener(this);
        itemRun = (TextViewItem) mRootView.findViewById(R.id.itemRun);
        itemRun.setOnClickListener(this);
        itemCycling = (TextViewItem) mRootView.findViewById(R.id.itemCycling);
        itemCycling.setOnClickListener(this);
        itemSwimming = (TextViewItem) mRootView.findViewById(R.id.itemSwimming);
        itemSwimming.setOnClickListener(this);
        itemSitup = (TextViewItem) mRootView.findViewById(R.id.itemSitup);
        itemSitup.setOnClickListener(this);
        itemSkipRope = (TextViewItem) mRootView.findViewById(R.id.itemSkipRope);
        itemSkipRope.setOnClickListener(this);
        itemWeather = (TextViewItem) mRootView.findViewById(R.id.itemWeather);
        itemWeather.setOnClickListener(this);
        // Any status other than -1 opens the sport screen straight away with the session's sport
        // type, so an active or paused session is shown again when this screen appears.
        if (getApp().getSportStatus() != -1) {
            FragmentSportMain mFragmentSportMain = new FragmentSportMain();
            Bundle bundle = new Bundle();
            // Resumes with the type saved when the session started, not with a fixed one.
            bundle.putInt("sport_type", getApp().getSportType());
            mFragmentSportMain.setArguments(bundle);
            getInstance().showFragment(mFragmentSportMain, FragmentSportMain.class.getSimpleName());
        }
    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.imageBack:
                getFragmentManager().popBackStack();
                break;
            case R.id.itemOfflineMap://离线地图
                getInstance().showFragment(new FragmentOfflineMap(), FragmentOfflineMap.class.getSimpleName());
                break;
            // Run and cycling share one path and differ only in the sport_type value.
            case R.id.itemRun://运动
            case R.id.itemCycling:
                // Only the run and cycling ids reach this case, so the -1 start value is always
                // replaced before it is stored.
                int sportType = -1;
                if (view.getId() == R.id.itemRun) {
                    sportType = LocationService.SPORT_TYPE_RUN;
                } else if (view.getId() == R.id.itemCycling) {
                    sportType = LocationService.SPORT_TYPE_CYCLING;
                }
                FragmentSportMain mFragmentSportMain = new FragmentSportMain();
                Bundle bundle = new Bundle();
                // FragmentSportMain reads this key in onCreateView; without it getInt would give
                // 0.
                bundle.putInt("sport_type", sportType);
                mFragmentSportMain.setArguments(bundle);
                getInstance().showFragment(mFragmentSportMain, FragmentSportMain.class.getSimpleName());
                break;
            case R.id.itemSwimming:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.e("requestCode:" + requestCode + ";resultCode" + resultCode);
        // Only request code 1001 has an effect; other results are just logged.
        if (requestCode == 1001) {
            BleService.AddCommand2Queue(DAProtocol.APP_RESET);
        }
    }
}

/*
 * Shows one stored cycling session on an AMap map after correcting its path with the LBS trace
 * service. onCreateView builds the view once and setupViews loads the session's SportDetail rows
 * into mTraceList as TraceLocation points, drops finished or failed overlays, then traceGrasp
 * sends the points under line id mSequenceLineID. The TraceListener callbacks find the overlay for
 * that id in mOverlayList, add corrected segments or record the final status, and
 * setDistanceWaitInfo writes distance and waiting time into the two labels. The fragment passes
 * its own lifecycle calls on to the MapView.
 */
package com.garravex.smartble.uwatch.labs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.amap.api.trace.TraceOverlay;
import com.garravex.smartble.common.dao.ISportDetailDao;
import com.garravex.smartble.common.dao.impl.SportDetailDao;
import com.garravex.smartble.common.entity.SportDetail;
import com.garravex.smartble.common.service.LocationService;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;
import com.garravex.smartble.uwatch.utils.L;
import com.garravex.smartble.uwatch.utils.T;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * desc: 骑行
 */
public class FragmentSportMapCycling extends SmartBleBaseFragment implements TraceListener, View.OnClickListener {


    private static final String DISTANCE_UNIT_DES = " KM";
    private static final String TIME_UNIT_DES = " 分钟";
    private MapView mMapView;
    private AMap mAMap;
    private TextView mResultShow;
    private TextView mLowSpeedShow;
    private LBSTraceClient mTraceClient;
    /**
     * Taken from the provider of the first stored row and passed as the coordinate type of the
     * whole request, so all points are treated as sharing it.
     */
    private int mCoordinateType;
    //轨迹传入数据存储在mTraceList里
    private List<TraceLocation> mTraceList = new ArrayList<TraceLocation>();

    //轨迹纠偏可视化的时候，不通的轨迹用不同的ID区分
    private ConcurrentMap<Integer, TraceOverlay> mOverlayList = new ConcurrentHashMap<Integer, TraceOverlay>();
    /**
     * Every request from this fragment uses this one id, so traceGrasp keeps at most one overlay
     * in mOverlayList, under key 1000.
     */
    private int mSequenceLineID = 1000;
    private int mSportId;
    private ISportDetailDao sportLocationDao;
    private View mRootView;
    private Context mContext;
    private ImageView imageSportRecord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so inflation, MapView.onCreate and the database load run once
        // per fragment instance; when the view is built again, the same root view is returned.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_labs_map_cycling, container, false);
            // Falls back to -1 when the argument is missing; getArguments() must not be null here.
            mSportId = getArguments().getInt("sportId", -1);
            mContext = getActivity();
            mMapView = mRootView.findViewById(R.id.map);
            mMapView.onCreate(savedInstanceState);
            setupViews();
        }
        return mRootView;
    }

    private void setupViews() {
        ((TextView) mRootView.findViewById(R.id.textTitle)).setText(R.string.labs_cycling);
        ((ImageView) mRootView.findViewById(R.id.imageBack)).setOnClickListener(this);
        imageSportRecord = mRootView.findViewById(R.id.imageAdd);
        imageSportRecord.setImageDrawable(getResources().getDrawable(R.drawable.setting_btn_sport_record));
        imageSportRecord.setVisibility(View.VISIBLE);
        imageSportRecord.setOnClickListener(this);

        sportLocationDao = new SportDetailDao(mContext, SportDetail.class);

        mResultShow = mRootView.findViewById(R.id.show_all_dis);
        mLowSpeedShow = mRootView.findViewById(R.id.show_low_speed);
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mAMap.getUiSettings().setRotateGesturesEnabled(false);
            mAMap.getUiSettings().setZoomControlsEnabled(false);
        }
        List<SportDetail> locationList = sportLocationDao.queryBySportId(mSportId);
        // With a null or empty result, no trace request is sent and both labels keep their layout
        // text.
        if (locationList != null && locationList.size() > 0) {
            mCoordinateType = locationList.get(0).getProvider();
            for (int i = 0; i < locationList.size(); i++) {
                SportDetail sportDetail = locationList.get(i);
                // Stored speed and bearing are narrowed to float, and the stored location time
                // becomes the point's time.
                TraceLocation traceLocation = new TraceLocation(sportDetail.getLat(), sportDetail.getLon(), (float) sportDetail.getSpeed(), (float) sportDetail.getBearing(), sportDetail.getLoctime());
                mTraceList.add(traceLocation);
            }
            // Removing finished or failed overlays first makes traceGrasp find no overlay for the
            // line id, so it sends a new request instead of only showing the old result.
            cleanFinishTrace();
            traceGrasp();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs each host lifecycle call passed on to it to resume, pause, save and
        // release its map.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null-checked because onDestroy can run without onCreateView ever having created the
        // MapView.
        if (mMapView != null)
            mMapView.onDestroy();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.imageAdd:
                FragmentSportRecord fragmentSportRecord = new FragmentSportRecord();
                Bundle bundle = new Bundle();
                // The sport type tells FragmentSportRecord which sessions to list and which map
                // screen to open for a chosen one.
                bundle.putInt("sport_type", LocationService.SPORT_TYPE_CYCLING);
                fragmentSportRecord.setArguments(bundle);
                getInstance().showFragment(fragmentSportRecord, "FragmentSportRecord");
                break;

            case R.id.imageBack:
                getFragmentManager().popBackStack();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestFailed(int lineID, String errorInfo) {
        L.e("onRequestFailed");
        // Shows the service's error text, then marks the overlay as failed so a later
        // cleanFinishTrace removes it.
        T.show(mContext, errorInfo);

        if (mOverlayList.containsKey(lineID)) {
            TraceOverlay mTraceOverlay = mOverlayList.get(lineID);
            mTraceOverlay.setTraceStatus(TraceOverlay.TRACE_STATUS_FAILURE);

            setDistanceWaitInfo(mTraceOverlay);
        }

    }

    @Override
    public void onTraceProcessing(int lineID, int index, List<LatLng> segment) {
        L.e("onTraceProcessing");
        // A null segment is ignored, leaving the overlay's status unchanged.
        if (segment == null) {
            return;
        }

        if (mOverlayList.containsKey(lineID)) {
            TraceOverlay mTraceOverlay = mOverlayList.get(lineID);
            mTraceOverlay.setTraceStatus(TraceOverlay.TRACE_STATUS_PROCESSING);
            // Corrected segments are appended as they arrive; the index argument is not used.
            mTraceOverlay.add(segment);
        }
    }

    @Override
    public void onFinished(int lineID, List<LatLng> linePoints, int distance, int waitTime) {
        L.e("onFinished");
        if (mOverlayList.containsKey(lineID)) {
            TraceOverlay mTraceOverlay = mOverlayList.get(lineID);
            mTraceOverlay.setTraceStatus(TraceOverlay.TRACE_STATUS_FINISH);
            // Distance is shown divided by 1000 as kilometres and wait time divided by 60 as
            // minutes, so they are treated as metres and seconds.
            mTraceOverlay.setDistance(distance);
            mTraceOverlay.setWaitTime(waitTime);

            setDistanceWaitInfo(mTraceOverlay);
        }
    }

    /**
     * Has two paths. If an overlay already exists for the line id, it zooms to it and shows its
     * state. Otherwise it creates the overlay and starts a new correction request.
     */
    private void traceGrasp() {
        if (mOverlayList.containsKey(mSequenceLineID)) {
            TraceOverlay mTraceOverlay = mOverlayList.get(mSequenceLineID);
            mTraceOverlay.zoopToSpan();

            String overlayStatus = "";
            int traceStatus = mTraceOverlay.getTraceStatus();
            if (traceStatus == TraceOverlay.TRACE_STATUS_PROCESSING) {
                overlayStatus = "该线路轨迹纠偏进行中...";

                setDistanceWaitInfo(mTraceOverlay);
            } else if (traceStatus == TraceOverlay.TRACE_STATUS_FINISH) {
                setDistanceWaitInfo(mTraceOverlay);
                overlayStatus = "该线路轨迹已完成";
            } else if (traceStatus == TraceOverlay.TRACE_STATUS_FAILURE) {
                overlayStatus = "该线路轨迹失败";
            } else if (traceStatus == TraceOverlay.TRACE_STATUS_PREPARE) {
                overlayStatus = "该线路轨迹纠偏已经开始";
            }
            // If the status matches none of the four cases, an empty message is shown.
            T.show(mContext, overlayStatus);
        } else {
            TraceOverlay mTraceOverlay = new TraceOverlay(mAMap);
            // Registered before the request is sent, because every callback looks the overlay up
            // by id; without it, no segment or result would be drawn.
            mOverlayList.put(mSequenceLineID, mTraceOverlay);

            List<LatLng> mapList = traceLocationToMap(mTraceList);
            // The camera is placed using the raw, uncorrected points, before any corrected segment
            // arrives.
            mTraceOverlay.setProperCamera(mapList);

            /**
             * 输入参数说明：
             * 参数1：线路ID
             * 参数2：轨迹纠偏需要的点串
             * 参数3：坐标系类型
             * 参数4：轨迹绑路纠偏状态回调
             */
            mTraceClient = new LBSTraceClient(mContext);
            // A new client is built for each request; results arrive through this fragment's
            // TraceListener methods.
            mTraceClient.queryProcessedTrace(mSequenceLineID, mTraceList, mCoordinateType, this);
        }
    }

    /**
     * 清除已经完成的轨迹
     */
    private void cleanFinishTrace() {
        // ConcurrentHashMap's iterator allows removing entries during the loop without
        // ConcurrentModificationException.
        for (Map.Entry<Integer, TraceOverlay> entry : mOverlayList.entrySet()) {
            Integer key = entry.getKey();
            TraceOverlay mTraceOverlay = entry.getValue();

            int traceStatus = mTraceOverlay.getTraceStatus();
            if (traceStatus == TraceOverlay.TRACE_STATUS_FINISH || traceStatus == TraceOverlay.TRACE_STATUS_FAILURE) {
                // Removes the overlay from the map view, then drops it from the map so its id
                // counts as free again.
                mTraceOverlay.remove();
                mOverlayList.remove(key);
            }
        }
    }

    /**
     * 设置距离和停留时间信息
     */
    private void setDistanceWaitInfo(TraceOverlay mTraceOverlay) {
        // With a null overlay, both values stay -1 and the labels show about -0.001 km and -0.017
        // minutes, rounded to one decimal.
        int distance = -1;
        int waittime = -1;

        if (mTraceOverlay != null) {
            distance = mTraceOverlay.getDistance();
            waittime = mTraceOverlay.getWaitTime();
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.0");

        // Example: distance 12345 becomes 12.345 and is formatted with "0.0" as "12.3 KM"; a wait
        // of 90 becomes "1.5 分钟".
        mResultShow.setText("距离：" + decimalFormat.format(distance / 1000.0d) + DISTANCE_UNIT_DES);
        mLowSpeedShow.setText("停留时间：" + decimalFormat.format(waittime / 60.0d) + TIME_UNIT_DES);
    }

    /**
     * 将轨迹转换为地图点
     */
    public List<LatLng> traceLocationToMap(List<TraceLocation> listTrace) {
        // Keeps the input order and drops speed, bearing and time; an empty input gives an empty
        // list.
        List<LatLng> listMap = new ArrayList<LatLng>();
        for (TraceLocation traceLocation : listTrace) {
            LatLng latLng = new LatLng(traceLocation.getLatitude(),
                    traceLocation.getLongitude());
            listMap.add(latLng);
        }
        return listMap;
    }

}

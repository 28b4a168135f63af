/*
 * Shows a stored run as a polyline on an AMap map and can replay it with a moving marker.
 * setupViews reads the session's points through readLatLngs, and addPolylineInPlayGround draws
 * them and fits the camera around them. playBack reads the same points again, fits the camera and
 * moves a SmoothMoveMarker along them, writing the remaining distance into a reused info window
 * title. mPolyline links the two: it is set only when drawing succeeded, and playBack refuses to
 * run without it.
 */
package com.garravex.smartble.uwatch.labs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.garravex.smartble.common.dao.ISportDetailDao;
import com.garravex.smartble.common.dao.impl.SportDetailDao;
import com.garravex.smartble.common.entity.SportDetail;
import com.garravex.smartble.common.service.LocationService;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;
import com.garravex.smartble.uwatch.utils.T;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * desc: 跑步
 */
public class FragmentSportMapRun extends SmartBleBaseFragment {
    private MapView mMapView;
    private AMap mAMap;
    /**
     * Stays null when the session had 10 or fewer points, which makes playBack show "没有轨迹记录"
     * instead of replaying.
     */
    private Polyline mPolyline;//运动的轨迹线
    /**
     * infoWindowLayout, title and snippet are created together on the first getInfoWindowView
     * call; the move callback checks them for null before writing.
     */
    private LinearLayout infoWindowLayout;
    private TextView title;
    private TextView snippet;
    private int mSportId;
    private ISportDetailDao sportLocationDao;
    private View mRootView;
    private Context mContext;
    private ImageView imageSportRecord;
    private ImageView ivPlayBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_labs_map_run, container, false);
            // Falls back to -1 when missing, and that value reaches both the drawing query and
            // playBack.
            mSportId = getArguments().getInt("sportId", -1);
            mContext = getActivity();
            // setupViews() uses the map, so the MapView must exist first
            mMapView = mRootView.findViewById(R.id.map);
            mMapView.onCreate(savedInstanceState);
            setupViews();
        }
        return mRootView;
    }

    protected void setupViews() {
        ((TextView) mRootView.findViewById(R.id.textTitle)).setText(R.string.labs_run);
        imageSportRecord = mRootView.findViewById(R.id.imageAdd);
        imageSportRecord.setImageDrawable(getResources().getDrawable(R.drawable.setting_btn_sport_record));
        imageSportRecord.setVisibility(View.VISIBLE);
        imageSportRecord.setOnClickListener(this);

        ((ImageView) mRootView.findViewById(R.id.imageBack)).setOnClickListener(this);
        ivPlayBack = mRootView.findViewById(R.id.iv_playback);
        ivPlayBack.setOnClickListener(this);

        if (mAMap == null) {
            // The map is fetched once; later calls reuse mAMap.
            mAMap = mMapView.getMap();
        }

        sportLocationDao = new SportDetailDao(mContext, SportDetail.class);
        // Runs after the DAO is created, because drawing reads the session's points from the
        // database.
        addPolylineInPlayGround(mSportId);
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Unlike the cycling screen, there is no null check here, so the MapView must have been
        // created by onCreateView.
        mMapView.onDestroy();
    }

    /**
     * 在地图上回放运动轨迹
     *
     * @param sportId
     */
    public void playBack(int sportId) {
        // mPolyline being non-null means more than 10 points existed when the track was drawn.
        if (mPolyline == null) {
            T.show(mContext, "没有轨迹记录");
            return;
        }
        // The points are read from the database again rather than taken from the polyline.
        List<LatLng> points = readLatLngs(sportId);
        //使小人的所有轨迹位置能够在手机展示出来
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        LatLngBounds bounds = builder.build();
        // Leaves 50 pixels of padding around the bounds of every point.
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        SmoothMoveMarker smoothMarker = new SmoothMoveMarker(mAMap);
        // 设置滑动的图标
        smoothMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher));
        LatLng drivePoint = points.get(0);
        // pair.first is an index into points. That entry is replaced by drivePoint, and the list
        // from that index to the end becomes the marker's path, so any points before it are
        // skipped.
        Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(points, drivePoint);
        points.set(pair.first, drivePoint);
        // subList is a view backed by points, so the set above also shows up in the path.
        List<LatLng> subList = points.subList(pair.first, points.size());

        // 设置滑动的轨迹左边点
        smoothMarker.setPoints(subList);
        // 设置滑动的总时间
        smoothMarker.setTotalDuration(5);
        // The adapter is set before showInfoWindow so the marker's window uses the custom layout
        // that move() updates.
        mAMap.setInfoWindowAdapter(infoWindowAdapter);
        smoothMarker.getMarker().showInfoWindow();
        smoothMarker.setMoveListener(new SmoothMoveMarker.MoveListener() {
            @Override
            public void move(final double v) {
                // The move callback is marshalled to the UI thread before it touches the TextView,
                // through the Activity kept at creation, as it can still move after the screen is left.
                // The remaining distance v is shown truncated to whole metres.
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (infoWindowLayout != null && title != null) {
                            title.setText("距离终点还有： "+(int) v+"米");
                        }
                    }
                });
            }
        });
        // 开始滑动
        smoothMarker.startSmoothMove();
    }

    /**
     * Both methods return the same view, so the custom layout stands in for both the window frame
     * and its contents.
     */
    AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            return getInfoWindowView(marker);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return getInfoWindowView(marker);
        }
    };

    /**
     * Built on the first call and the same instance returned afterwards, so text set on title
     * persists between window refreshes.
     */
    private View getInfoWindowView(Marker marker) {
        //标题
        if (infoWindowLayout == null) {
            infoWindowLayout = new LinearLayout(mContext);
            infoWindowLayout.setOrientation(LinearLayout.VERTICAL);
            title = new TextView(mContext);
            snippet = new TextView(mContext);

            title.setTextColor(Color.BLACK);
            snippet.setTextColor(Color.BLACK);
            infoWindowLayout.setBackgroundResource(R.drawable.infowindow_bg);

            infoWindowLayout.addView(title);
            infoWindowLayout.addView(snippet);
        }
        return infoWindowLayout;
    }

    /**
     * 在地图上绘制运动轨迹线
     *
     * @param sportId
     */
    private void addPolylineInPlayGround(int sportId) {


        //添加轨迹线
        List<LatLng> points = readLatLngs(sportId);

        // At least 11 points are needed; otherwise a toast is shown and mPolyline stays null,
        // which also blocks playBack.
        if (points == null || points.size() <= 10) {
            T.show(mContext, "没有数据...");
            return;
        }
        List<Integer> colorList = new ArrayList<Integer>();
        List<BitmapDescriptor> bitmapDescriptors = new ArrayList<BitmapDescriptor>();
        int colors[] = {Color.argb(255, 0, 255, 0), Color.argb(255, 255, 255, 0), Color.argb(255, 255, 0, 0)};

        BitmapDescriptor texture = BitmapDescriptorFactory.fromResource(R.drawable.custtexture);
        List<BitmapDescriptor> textureList = new ArrayList<BitmapDescriptor>();
        textureList.add(texture);
        List<Integer> texIndexList = new ArrayList<Integer>();
        texIndexList.add(0);//对应上面的第0个纹理
        texIndexList.add(1);
        texIndexList.add(2);

        Random random = new Random();
        for (int i = 0; i < points.size(); i++) {
            colorList.add(colors[random.nextInt(3)]);

            bitmapDescriptors.add(textureList.get(0));
        }

        // The drawn line uses the custtexture resource, gradient mode and width 18.
        mPolyline = mAMap.addPolyline(new PolylineOptions()
                .setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.custtexture))
                .addAll(points).useGradient(true).width(18));

        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        LatLngBounds bounds = builder.build();
        // Fits the camera to the whole track with 100 pixels of padding, wider than the 50 used by
        // playBack.
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }

    /**
     * 从数据库读取数据
     *
     * @param sportId
     * @return
     */
    private List<LatLng> readLatLngs(int sportId) {
        // Returns points in query order, and an empty list, never null, when the query gives null
        // or no rows.
        List<SportDetail> sportLocationList = sportLocationDao.queryBySportId(sportId);
        List<LatLng> rawLatlngList = new ArrayList<>();
        if (sportLocationList != null && sportLocationList.size() > 0) {

            for (int i = 0; i < sportLocationList.size(); i++) {
                SportDetail sportDetail = sportLocationList.get(i);
                LatLng latLng = new LatLng(sportDetail.getLat(), sportDetail.getLon());
                rawLatlngList.add(latLng);
            }
        }
        return rawLatlngList;
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.imageAdd:
                FragmentSportRecord fragmentSportRecord = new FragmentSportRecord();
                Bundle bundle = new Bundle();
                // Marks the record list as running so it lists run sessions and opens this screen
                // again for a chosen one.
                bundle.putInt("sport_type", LocationService.SPORT_TYPE_RUN);
                fragmentSportRecord.setArguments(bundle);
                getInstance().showFragment(fragmentSportRecord, "FragmentSportRecord");
                break;

            case R.id.imageBack:
                getFragmentManager().popBackStack();
                break;

            case R.id.iv_playback:
                // Replays the session this screen was opened with.
                playBack(mSportId);
                break;

            default:
                break;
        }
    }
}

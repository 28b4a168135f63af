/*
 * Runs a sport session for the time a client stays bound. Binding reads the sport type, inserts a
 * Sport row and starts a timer that broadcasts elapsed seconds about once a second. It then starts
 * location updates from one of two sources, chosen by the App's location type. The AMap source is
 * handled by the listener here: it saves each fix as a SportDetail row and writes it to a
 * per-session file. The GPSLocationManager source is given the same DAO, sport type and session
 * id. Unbinding stops the chosen source and the timer, resets the count and updates the Sport
 * row's end time. Clients reach the instance through MyBinder.getService.
 */
package com.garravex.smartble.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.garravex.smartble.blelibrary.Actions;
import com.garravex.smartble.common.dao.ISportDao;
import com.garravex.smartble.common.dao.ISportDetailDao;
import com.garravex.smartble.common.dao.impl.SportDao;
import com.garravex.smartble.common.dao.impl.SportDetailDao;
import com.garravex.smartble.common.entity.Sport;
import com.garravex.smartble.common.entity.SportDetail;
import com.garravex.smartble.uwatch.App;
import com.garravex.smartble.uwatch.labs.location.GPSLocationManager;
import com.garravex.smartble.uwatch.labs.location.LocationFileUtils;
import com.garravex.smartble.uwatch.labs.location.MyGPSLocationListener;
import com.garravex.smartble.uwatch.utils.AndroidUtils;
import com.garravex.smartble.uwatch.utils.L;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Bound service that records one sport session: it creates the Sport row on bind, logs location
 * fixes, and writes the end time on unbind.
 */
public class LocationService extends Service{

	private Context mContext;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	
	public static int SPORT_TYPE_RUN = 0;  	 	// 跑步
	public static int SPORT_TYPE_CYCLING = 1; 	// 騎行

	private ISportDao sportDao;
	private ISportDetailDao sportDetailDao;
	
	/**
	 * Named from the start time to the second plus .txt, so two sessions started in the same
	 * second get the same file name.
	 */
	private String fileName;
	
	private String mStartTime;
	private Sport mSport;
	private int sportType;
	/**
	 * Filled from the generated id after sportDao.create. If create throws, it keeps its previous
	 * value, which starts at 0.
	 */
	private int mSportId;
	/**
	 * Incremented on the Timer's own thread, not the main thread. onUnbind resets it to 0;
	 * stopRecordUseTime does not.
	 */
	private int mSeconds;
	/**
	 * 1 selects AMap and 2 selects GPSLocationManager. Any other value starts no location updates,
	 * though the Sport row and timer still run.
	 */
	private int locationType;

	private App mApp;
	private GPSLocationManager gpsLocationManager;
	
	private Timer mUseTimer;
	private TimerTask mUseTimerTask;
	
	@Override
	public IBinder onBind(Intent intent) {
		// The session starts here, once the sport type is known.
		sportType = intent.getIntExtra("sport_type", -1);
		// sportType is -1 when the intent has no sport_type extra. That value is stored unchecked
		// in the Sport row and in each location row.
		startSport();
		L.e("onBind.........");
		return myBinder;
	}

	private void startSport() {
		mContext = getApplicationContext();
		// 文件名称
		fileName = AndroidUtils.systemTimeMillis2Date("yyyyMMddHHmmss") + ".txt";
		// 初始化数据库
		sportDao = new SportDao(mContext, Sport.class);
		sportDetailDao = new SportDetailDao(mContext, SportDetail.class);
		// 初始化运动开始时间
		mStartTime = AndroidUtils.systemTimeMillis2Date("yyyy-MM-dd HH:mm:ss");
		// 创建运动记录
		try {
			// The end time starts empty and is written later by onUnbind.
			mSport = new Sport(mStartTime, "", 0, sportType);
			sportDao.create(mSport);
			// This id exists only after create returns. It links every SportDetail of this session
			// to the Sport row.
			mSportId = mSport.getId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The cast works only if the application class in use is App.
		mApp = (App) getApplication();

		// 开始记录运动时间
		startRecordUseTime();
		
		locationType = mApp.getLocationType();
		if(1 == locationType){
			// AMap
			initLocation();
			startLocation();
			L.e("mamap location.");
		}else if(2 == locationType){
			// gps、network
			gpsLocationManager = GPSLocationManager.getInstance(mContext);
			// Receives mSportId as it is at this moment, so this must run after create has set it.
			// A later setSportId does not reach this listener.
			gpsLocationManager.start(new MyGPSLocationListener(sportDetailDao, mContext, sportType, mSportId));
			L.e("gps location.");
		}
		L.e("oncreate.........");
	}
	
	
	// 开启记录运动时间
	public void startRecordUseTime() {
		// Only the first start waits the 4 s countdown; a resume ticks again after 1 s.
		long delay = null == mUseTimerTask ? 4 * 1000 : 1 * 1000;
		if (null != mUseTimerTask) {
			mUseTimerTask.cancel();
			mUseTimerTask = null;
		}
		mUseTimerTask = new TimerTask() {
			@Override
			public void run() {
				// 每秒广播一次已用时间
				Intent intent = new Intent(Actions.ACTION_USE_TIME);
				// On a first start the broadcasts carry 1 at about 4 s, 2 at about 5 s, and so on.
				mSeconds = mSeconds + 1;
				intent.putExtra("useTime", mSeconds);
				sendBroadcast(intent);
			}
		};

		// A cancelled java.util.Timer cannot schedule again, so a new Timer is created each time.
		if (null != mUseTimer) {
			mUseTimer.cancel();
			mUseTimer = null;
		}
		mUseTimer = new Timer();
		// schedule with a period is fixed-delay: each tick starts 1 s after the previous one ran,
		// so the count can fall behind wall-clock time.
		mUseTimer.schedule(mUseTimerTask, delay, 1 * 1000);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Stops the same source that startSport started, whatever the location type is now.
		if(1 == locationType){
			stopLocation();
			destroyLocation();
		}else if(2 == locationType){
			if(gpsLocationManager != null){
				gpsLocationManager.stop();
			}
		}
		// Clears mUseTimer but not mUseTimerTask. A later bind on the same instance therefore
		// takes the 1 s delay in startRecordUseTime.
		if (null != mUseTimer) {
			mUseTimer.cancel();
			mUseTimer.purge();
			mUseTimer = null;
		}
		mSeconds = 0;
		// 结束时间，写入数据库中
		String endTime = AndroidUtils.systemTimeMillis2Date("yyyy-MM-dd HH:mm:ss");
		// Only the end time changes. The update writes the row under the id that create assigned.
		mSport.setEndTime(endTime);
		try {
			sportDao.update(mSport);
		} catch (Exception e) {
			e.printStackTrace();
		}
		L.e("onUnbind.........");
		return super.onUnbind(intent);
	}


	// 停止记录运动时间
	public void stopRecordUseTime() {
		// Keeps mSeconds, so calling startRecordUseTime afterwards resumes the count after a 1 s
		// delay instead of starting again from 0.
		if (null != mUseTimer) {
			mUseTimer.cancel();
			mUseTimer.purge();
			mUseTimer = null;
		}
	}

	
	/**
	 * AMap calls this at about the 1000 ms interval set in getDefaultOption. Each non-null fix
	 * becomes one SportDetail tagged with provider 1. It reads mSportId on every call, so
	 * setSportId affects later fixes.
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (null != location) {
				SportDetail sportDetail = new SportDetail();
				// Uses the fix's own timestamp rather than the time of the callback.
				sportDetail.setSystime(AndroidUtils.systemTimeMillis2Date(location.getTime(), "yyyy-MM-dd HH:mm:ss"));
				sportDetail.setType(sportType);
				sportDetail.setSportId(mSportId);
				sportDetail.setBearing(location.getBearing());    // 方向
				sportDetail.setLat(location.getLatitude());	      // 纬度
				sportDetail.setLon(location.getLongitude());      // 经度
				sportDetail.setAccuracy(location.getAccuracy());  // 精准度
				sportDetail.setProvider(1);	                      // AMap
				sportDetail.setSpeed(location.getSpeed());
				sportDetail.setLoctime(location.getTime());

				L.e(sportDetail.toString());
				// The file is written before the database insert, so a point whose insert fails is
				// still in the file.
				String json = sportDetail.toJson();
				LocationFileUtils.write(fileName, json);
				try {
					sportDetailDao.create(sportDetail);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * 初始化定位
	 */
	private void initLocation() {
		//初始化client
		locationClient = new AMapLocationClient(getApplicationContext());
		// The option is kept in a field so that startLocation can apply it again.
		locationOption = getDefaultOption();
		//设置定位参数
		locationClient.setLocationOption(locationOption);
		//设置定位监听
		locationClient.setLocationListener(locationListener);
	}
	
	/**
	 * 默认的定位参数
	 */
	private AMapLocationClientOption getDefaultOption() {
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); // 设置定位模式为高精度
		mOption.setGpsFirst(false);                                                              // 设置是否gps优先
		mOption.setHttpTimeOut(30000); 														    // 设置网络请求超时时间
		// With setOnceLocation(false) below, this asks for continuous fixes about every 1000 ms.
		mOption.setInterval(1000); 														        // 设置定位间隔
		mOption.setNeedAddress(true); 														    // 设置是否返回逆地理地址信息
		mOption.setOnceLocation(false); 													    // 设置是否单次定位
		mOption.setOnceLocationLatest(false); 												    // 设置是否等待wifi刷新
		// This is a static call, so it sets the protocol for all AMap clients in the process, not
		// only this option.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP); 	            // 设置网络请求的协议

		mOption.setSensorEnable(false); 													    // 设置是否使用传感器
		mOption.setWifiScan(true); 															    // 设置是否开启wifi扫描
		mOption.setLocationCacheEnable(true); 												    // 设置是否使用缓存定位
		return mOption;
	}
	
	// 启动定位
	private void startLocation() {
		// 设置定位参数
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// 停止定位
		locationClient.stopLocation();
	}

	/**
	 * 销毁定位
	 */
	private void destroyLocation() {
		// The null check lets a repeated destroy do nothing. stopLocation, called just before it
		// in onUnbind, has no such check and needs the client to exist.
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	/** 自定义BINDER */
	public class MyBinder extends Binder {
		/** 获取当前的Service对象 */
		public LocationService getService() {
			// Lets a bound client call startRecordUseTime, stopRecordUseTime and the sport-id
			// accessors directly on this instance.
			return LocationService.this;
		}
	}

	/** 自定义BINDER */
	private MyBinder myBinder = new MyBinder();

	// 通过get方法获取id
	public int getSportId() {
		return mSportId;
	}

	// 通过set方法改变id
	public void setSportId(int sportId) {
		this.mSportId = sportId;
	}
}

/*
 * Gets one location fix through the AMap location client and emails its address and coordinates to
 * every stored mail contact, showing a notification and a toast when that fails. One shared
 * instance owns the client. startLocation attaches the listener and starts the client, and the
 * listener calls stopLocation after it handles a non-null fix. destroyLocation releases the client
 * and must come last. A static helper also formats epoch milliseconds through one shared,
 * synchronized date formatter.
 */
package com.garravex.smartble.uwatch.utils;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.garravex.smartble.common.dao.impl.MailDao;
import com.garravex.smartble.common.entity.Mail;
import com.garravex.smartble.uwatch.App;
import com.garravex.smartble.uwatch.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AMapUtils {
    private static volatile AMapUtils uniqueInstance;
    private App app;

    /**
     * Field initializers run before this body, so the null from the locationClient declaration is
     * already overwritten here and the client ends up set.
     */
    private AMapUtils(App app) {
        this.app = app;
        //初始化定位
        locationClient = new AMapLocationClient(app);
        //设置定位参数
        locationClient.setLocationOption(getDefaultOption());
    }

    /**
     * Double-checked locking on the volatile field; only the app passed on the first call is kept,
     * and later arguments are ignored.
     */
    public static AMapUtils getInstance(App app) {
        if (uniqueInstance == null) {
            synchronized (AMapUtils.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new AMapUtils(app);
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * 返回定位结果的详细地址
     *
     * @param location
     * @return
     */
    public static synchronized String getLocationStr(AMapLocation location) {
        if (null == location) {
            return null;
        }
        String result = location.getAddress();
        L.e("send sms:" + result);
        return result;
    }

    private static SimpleDateFormat sdf = null;

    /**
     * An empty or null pattern falls back to the default. The formatter is created once and
     * re-patterned on each call, so synchronization keeps one caller's pattern out of another's
     * output. If construction throws, the string "NULL" is returned.
     */
    public static synchronized String formatUTC(long utc, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        if (sdf == null) {
            try {
                sdf = new SimpleDateFormat(pattern, Locale.CHINA);
            } catch (Throwable e) {
            }
        } else {
            sdf.applyPattern(pattern);
        }
        return sdf == null ? "NULL" : sdf.format(utc);
    }

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = getDefaultOption();

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                String result = getLocationStr(location);
                // Six decimals with a decimal point in any locale, for example "22.543096,114.057865".
                String loc = String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude());
                L.e("sos:" + result);
                MyNotificationManager myNotificationManager = new MyNotificationManager();
                if (result != null && !"".equals(result)) {
                    try {
                        List<Mail> list = new MailDao(app, Mail.class).queryForAll();
                        if (list != null && list.size() > 0) {
                            // Each address is followed by a comma, so the contacts a and b give
                            // "a,b," with a trailing comma.
                            StringBuffer stringBuffer = new StringBuffer();
                            for (Mail mail : list) {
                                stringBuffer.append(mail.getName());
                                stringBuffer.append(",");
                            }
                            GetHttpData.getInstance(app).xUtils3_SendMail(app, "UWatch", stringBuffer.toString(), result, loc);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        myNotificationManager.showNotificationIcon(app, app.getApplicationContext(), app.getResources().getString(R.string.sos_tip_mail_fail), app.getResources().getString(R.string.sos_tip_mail_fail));
                        T.show(app, app.getResources().getString(R.string.sos_tip_mail_fail));
                    }

                } else {
                    myNotificationManager.showNotificationIcon(app, app.getApplicationContext(), app.getResources().getString(R.string.sos_tip_sent_fail), app.getResources().getString(R.string.sos_tip_sent_fail));
                    T.show(app, app.getResources().getString(R.string.sos_tip_sent_fail));
                }
                // Runs for every non-null location, whether sending succeeded or not; a null
                // location only logs and leaves the client running.
                stopLocation();
            } else {
                L.e("定位失败，loc is null");
            }
        }
    };

    public AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置不优先使用gps
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setInterval(2000);//设置定位间隔为2秒
        mOption.setNeedAddress(true);//设置返回逆地理地址信息
        // Single location mode makes the client deliver one result per start, which matches the
        // listener stopping after one fix.
        mOption.setOnceLocation(true);//设置单次定位
        mOption.setOnceLocationLatest(false);//设置不等待wifi刷新
        // This setter is static, so the HTTP protocol applies to every option object, not only
        // this one.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP
        mOption.setSensorEnable(false);//设置不使用传感器
        return mOption;
    }

    public void startLocation() {
        // This applies the field option, which getDefaultOption built.
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

    public void stopLocation() {
        locationClient.stopLocation();
    }

    /**
     * Afterwards the client is null while the shared instance lives on, so startLocation and
     * stopLocation must not be called again.
     */
    public void destroyLocation() {
        if (null != locationClient) {

            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }
}

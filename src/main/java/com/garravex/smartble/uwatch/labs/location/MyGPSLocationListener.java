/*
 * Turns location callbacks into stored sport records and app-wide broadcasts. Each fix becomes a
 * SportDetail tagged with the sport type and id given at construction. It is saved through the DAO
 * and also appended as JSON to a text file via LocationFileUtils. GPS provider status codes are
 * mapped to a label and broadcast together with the raw code. Status changes show a toast only for
 * the GPS provider.
 */
package com.garravex.smartble.uwatch.labs.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.garravex.smartble.blelibrary.Actions;
import com.garravex.smartble.common.dao.ISportDetailDao;
import com.garravex.smartble.common.entity.SportDetail;
import com.garravex.smartble.uwatch.utils.AndroidUtils;
import com.garravex.smartble.uwatch.utils.L;

public class MyGPSLocationListener implements GPSLocationListener {
    private Context mContext;
    private ISportDetailDao sportLocationDao;
    private int mType;
    private int mSportId;
    private String fileName;

    public MyGPSLocationListener(ISportDetailDao sportLocationDao, Context context, int type, int sportId) {
        this.sportLocationDao = sportLocationDao;
        this.mContext = context;
        this.mType = type;
        this.mSportId = sportId;
        // The name is fixed at construction from the current time, so every fix from one listener
        // goes to one file. Two listeners created within the same second get the same name and
        // append to the same file.
        fileName = AndroidUtils.systemTimeMillis2Date("yyyyMMddHHmmss") + ".txt";
    }

    @Override
    public void UpdateLocation(Location location) {
        // Notify application when new location is detected
        if (location != null) {
            SportDetail sportDetail = new SportDetail();
            sportDetail.setType(mType);
            // Every fix stored by this listener is recorded with provider 2.
            sportDetail.setProvider(2);
            sportDetail.setSportId(mSportId);
            sportDetail.setAccuracy(location.getAccuracy());
            sportDetail.setBearing(location.getBearing());
            sportDetail.setLat(location.getLatitude());
            sportDetail.setLon(location.getLongitude());
            sportDetail.setSpeed(location.getSpeed());
            sportDetail.setLoctime(location.getTime());
            sportDetail.setSystime(AndroidUtils.systemTimeMillis2Date("yyyy-MM-dd HH:mm:ss"));
            L.e("sportlocation:" + sportDetail.toString());
            // A failed database insert is only printed, and the JSON line is still written to the
            // file below.
            try {
                sportLocationDao.create(sportDetail);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String content = sportDetail.toJson();
            LocationFileUtils.write(fileName, content);
        }
    }

    @Override
    public void UpdateStatus(String provider, int status, Bundle extras) {
        // Notify application when the status of GPS receiver is changed
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            // Display the message on the screen
            Toast.makeText(mContext, "定位类型：" + provider, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void UpdateGPSProviderStatus(int gpsStatus) {
        String statusStr = "GPS关闭";
        L.e("GPSStatus:" + gpsStatus);
        // Codes outside 0 to 4 fall to the default and get the same label as GPS_DISABLED, but the
        // raw code is still sent unchanged.
        switch (gpsStatus) {
            case GPSProviderStatus.GPS_ENABLED:
                statusStr = "GPS开启";
                break;

            case GPSProviderStatus.GPS_DISABLED:
                statusStr = "GPS关闭";
                break;

            case GPSProviderStatus.GPS_OUT_OF_SERVICE:
                statusStr = "GPS不可用";
                break;

            case GPSProviderStatus.GPS_TEMPORARILY_UNAVAILABLE:
                statusStr = "GPS暂时不可用";
                break;

            case GPSProviderStatus.GPS_AVAILABLE:
                statusStr = "GPS可用";
                break;

            default:
                statusStr = "GPS关闭";
                break;
        }
        // Receivers read both the numeric status and its label from the extras.
        Intent intent = new Intent(Actions.ACTION_GPS_STATUS);
        intent.putExtra("status", gpsStatus);
        intent.putExtra("statusString", statusStr);
        mContext.sendBroadcast(intent);
    }
}

package com.amap.api.location;

/**
 * Stand-in for AMap's location options. Interval, address and single-fix are honoured; the
 * network-positioning tunings have no meaning over the framework's LocationManager.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }
    public enum AMapLocationProtocol { HTTP }

    long interval = 2000;
    boolean needAddress = true, onceLocation;

    public void setLocationMode(AMapLocationMode mode) {}
    public void setGpsFirst(boolean gpsFirst) {}
    public void setHttpTimeOut(long timeOut) {}
    public void setOnceLocationLatest(boolean latest) {}
    public static void setLocationProtocol(AMapLocationProtocol protocol) {}
    public void setSensorEnable(boolean enable) {}
    public void setWifiScan(boolean scan) {}
    public void setLocationCacheEnable(boolean enable) {}

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }
}

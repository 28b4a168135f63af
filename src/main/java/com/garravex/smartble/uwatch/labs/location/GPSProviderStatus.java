/*
 * Integer codes for GPS provider state, passed to UpdateGPSProviderStatus, which turns each of the
 * five values into a broadcast label.
 */
package com.garravex.smartble.uwatch.labs.location;

public class GPSProviderStatus {
    /**
     * GPS开启
     */
    public static final int GPS_ENABLED = 0;
    /**
     * GPS关闭
     */
    public static final int GPS_DISABLED = 1;
    /**
     * GPS不可用
     */
    public static final int GPS_OUT_OF_SERVICE = 2;
    /**
     * GPS暂时不可用
     */
    public static final int GPS_TEMPORARILY_UNAVAILABLE = 3;
    /**
     * GPS可用
     */
    public static final int GPS_AVAILABLE = 4;
}

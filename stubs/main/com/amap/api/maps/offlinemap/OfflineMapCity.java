package com.amap.api.maps.offlinemap;

/** Stand-in for AMap's offline city map entry: name, size (bytes), state and percent done. */
public class OfflineMapCity {
    public static final int STATE_NONE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_SUCCESS = 2;

    private final String city;
    private final long size;
    int state = STATE_NONE;
    int completeCode;

    OfflineMapCity(String city, long size) {
        this.city = city;
        this.size = size;
    }

    public String getCity() {
        return city;
    }

    public long getSize() {
        return size;
    }

    public int getState() {
        return state;
    }

    public int getcompleteCode() {
        return completeCode;
    }
}

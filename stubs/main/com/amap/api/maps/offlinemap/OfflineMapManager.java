/*
 * Progress is written into the shared city objects returned by getOfflineMapCityList, so callers
 * see it change in place; a request for a city not in STATE_NONE is ignored.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for AMap's offline-map manager (no map server, and the stand-in map draws no tiles): a
 * fixed list of city maps; a download advances 10% every 200 ms, reporting state and percent on the
 * main thread, and at 100% leaves the city's file under files/offlinemap that marks it downloaded.
 */
public class OfflineMapManager {
    public interface OfflineMapDownloadListener {
        void onDownload(int state, int completeCode, String city);
    }

    private final File dir;
    private final OfflineMapDownloadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.listener = listener;
        dir = new File(context.getFilesDir(), "offlinemap");
        String[] names = {"Beijing", "Shanghai", "Guangzhou", "Shenzhen", "Hangzhou", "Chengdu", "Wuhan", "Xi'an"};
        int[] mb = {12, 11, 9, 8, 7, 7, 6, 5};
        for (int i = 0; i < names.length; i++) {
            OfflineMapCity city = new OfflineMapCity(names[i], mb[i] << 20);
            if (new File(dir, names[i]).exists()) {
                city.state = OfflineMapCity.STATE_SUCCESS;
                city.completeCode = 100;
            }
            cities.add(city);
        }
    }

    public ArrayList<OfflineMapCity> getOfflineMapCityList() {
        return cities;
    }

    public void downloadByCityName(String name) {
        for (final OfflineMapCity city : cities) {
            if (city.getCity().equals(name) && city.state == OfflineMapCity.STATE_NONE) {
                city.state = OfflineMapCity.STATE_LOADING;
                city.completeCode = 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        city.completeCode += 10;
                        if (city.completeCode < 100) {
                            handler.postDelayed(this, 200);
                        } else {
                            try {
                                dir.mkdirs();
                                new File(dir, city.getCity()).createNewFile();
                                city.state = OfflineMapCity.STATE_SUCCESS;
                            } catch (IOException e) {
                                city.state = OfflineMapCity.STATE_NONE;
                            }
                        }
                        listener.onDownload(city.state, city.completeCode, city.getCity());
                    }
                });
            }
        }
    }

    /** Stops the downloads under way. */
    public void destroy() {
        // Clearing every callback leaves a city stuck at STATE_LOADING, and this manager will not
        // start it again.
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Lazily creates one shared instance over the private preferences file "uwatch", then reads and
 * writes string and int values by key, returning the caller's default when a key is absent.
 */
package com.garravex.smartble.uwatch.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings, in one SharedPreferences file.
 */
public class SPUtil {
    private static SPUtil instance;
    private SharedPreferences sp;

    private SPUtil(Context context) {
        // The application context is kept, so the static instance does not hold on to whatever
        // Activity first asked for it.
        sp = context.getApplicationContext().getSharedPreferences("uwatch", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls still create one instance; the context is
     * ignored after the first call.
     */
    public static synchronized SPUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SPUtil(context);
        }
        return instance;
    }

    public String getStringValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void saveStringValue(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a later get on
        // this instance already sees the value.
        sp.edit().putString(key, value).apply();
    }

    public int getIntValue(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void saveIntValue(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}

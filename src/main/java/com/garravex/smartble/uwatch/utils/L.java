/*
 * Forwards to android.util.Log at four levels; only info and error have overloads that take the
 * caller's tag, so debug and warning output always carries TAG.
 */
package com.garravex.smartble.uwatch.utils;

import android.util.Log;

/**
 * Log wrapper: messages without a tag go under the app's tag.
 */
public class L {
    private static final String TAG = "UWatch";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

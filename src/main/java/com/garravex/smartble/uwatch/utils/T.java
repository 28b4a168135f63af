package com.garravex.smartble.uwatch.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from a string resource or a text.
 */
public class T {

    /**
     * Toast needs a thread with a Looper, in practice the main thread.
     */
    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}

package com.garravex.smartble.uwatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garravex.smartble.uwatch.utils.L;

/**
 * Receiver of the firmware update's broadcasts; subclasses handle them after this logs the action.
 */
public class BluetoothGattReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Subclasses call super.onReceive to keep this log line; it does nothing else.
        L.d("OTA broadcast: " + intent.getAction());
    }
}

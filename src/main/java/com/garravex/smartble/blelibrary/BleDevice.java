package com.garravex.smartble.blelibrary;

import android.bluetooth.BluetoothDevice;

/** A watch seen by a scan or connected: the device, its bleSDK kind from the advertisement and its RSSI. */
public class BleDevice {
    /**
     * The SDK kind read from the advertisement is stored as given.
     */
    private final BluetoothDevice device;
    private final int bleSDK;
    private final int rssi;

    public BleDevice(BluetoothDevice device, int bleSDK, int rssi) {
        this.device = device;
        this.bleSDK = bleSDK;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * This comes from the BluetoothDevice on each call and can be null when the device has no
     * known name.
     */
    public String getName() {
        return device.getName();
    }

    public String getAddress() {
        return device.getAddress();
    }

    public int getRssi() {
        return rssi;
    }
}

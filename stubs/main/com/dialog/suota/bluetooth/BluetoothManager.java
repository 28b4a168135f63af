// Stand-in for Dialog's SUOTA library: the update's settings and state, the Device Information reads
// and the disconnect; the steps themselves are the subclass's.
package com.dialog.suota.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import com.dialog.suota.data.SuotaFile;
import com.garravex.smartble.uwatch.App;
import com.garravex.smartble.uwatch.OTAActivity;

import java.util.ArrayDeque;
import java.util.Queue;

public abstract class BluetoothManager {
    /** Static like reading: the screen replaces its manager while these reads are still going. */
    public static final Queue<BluetoothGattCharacteristic> characteristicsQueue = new ArrayDeque<>();
    protected static boolean reading;

    protected final OTAActivity activity;
    protected final App app;
    protected BluetoothDevice device;
    protected String fileName;
    protected SuotaFile suotaFile;
    protected int misoGpio, mosiGpio, csGpio, sckGpio, imageBank, memoryType;
    protected boolean finished, error;

    public BluetoothManager(OTAActivity activity, App app) {
        this.activity = activity;
        this.app = app;
    }

    public abstract void processStep(Intent intent);

    /** Reads the next queued characteristic; its result comes back as a "BluetoothGattUpdate". */
    public void readNextCharacteristic() {
        BluetoothGattCharacteristic c = characteristicsQueue.poll();
        reading = c != null && BluetoothGattSingleton.getGatt().readCharacteristic(c);
    }

    public void disconnect() {
        characteristicsQueue.clear();
        reading = false;
        BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            BluetoothGattSingleton.setGatt(null);
        }
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public SuotaFile getSuotaFile() {
        return suotaFile;
    }

    public void setSuotaFile(SuotaFile suotaFile) {
        this.suotaFile = suotaFile;
    }

    public void setMISO_GPIO(int gpio) {
        misoGpio = gpio;
    }

    public void setMOSI_GPIO(int gpio) {
        mosiGpio = gpio;
    }

    public void setCS_GPIO(int gpio) {
        csGpio = gpio;
    }

    public void setSCK_GPIO(int gpio) {
        sckGpio = gpio;
    }

    public void setImageBank(int imageBank) {
        this.imageBank = imageBank;
    }

    public void setMemoryType(int memoryType) {
        this.memoryType = memoryType;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean getError() {
        return error;
    }
}

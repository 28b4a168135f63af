/*
 * Groups small callback interfaces by kind of event: scan results, connection changes, service
 * discovery, data reads and changes, remote RSSI and MTU. A caller implements only the ones it
 * needs, and the parameters carry the platform's BluetoothGatt objects and status codes unchanged.
 */
package com.garravex.smartble.blelibrary;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/** The listeners through which BleService hands scan and GATT events on. */
public interface BleListener {

    interface OnLeScanListener {
        /**
         * scanRecord holds the raw advertisement bytes as received with the scan, in the same
         * shape as the platform's LeScanCallback.
         */
        void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
    }

    interface OnConnectionStateChangeListener {
        /**
         * newState takes the platform's profile states, e.g. BluetoothProfile.STATE_CONNECTED;
         * status is the GATT status of the change.
         */
        void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);
    }

    interface OnServicesDiscoveredListener {
        void onServicesDiscovered(BluetoothGatt gatt, int status);
    }

    interface OnDataAvailableListener {
        /**
         * status is BluetoothGatt.GATT_SUCCESS when the read worked, and the value then sits in
         * the characteristic.
         */
        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        /**
         * Carries no status, because it reports a notification or indication the watch pushed.
         */
        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);
    }

    interface OnReadRemoteRssiListener {
        void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status);
    }

    interface OnMtuChangedListener {
        void onMtuChanged(BluetoothGatt gatt, int mtu, int status);
    }
}

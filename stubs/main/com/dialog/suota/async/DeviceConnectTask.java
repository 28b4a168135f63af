// Stand-in for Dialog's SUOTA library: connects to the device and turns its GATT callbacks into the
// "ConnectionState" ("state") and "BluetoothGattUpdate" broadcasts that the update screen hands to
// its manager: "step" for the next step, "error" for a failure, "characteristic"/"value" for a read.
package com.dialog.suota.async;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dialog.suota.data.Statics;

import java.util.UUID;

public class DeviceConnectTask extends AsyncTask<Void, BluetoothGatt, Void> {
    private final Context context;
    private final BluetoothDevice device;

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            context.sendBroadcast(new Intent("ConnectionState").putExtra("state", newState));
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            update(0, -1);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            context.sendBroadcast(new Intent("BluetoothGattUpdate")
                    .putExtra("characteristic", c.getUuid().toString()).putExtra("value", c.getStringValue(0)));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            update(2, status == BluetoothGatt.GATT_SUCCESS ? -1 : status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            UUID uuid = c.getUuid();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                update(-1, status);
            } else if (uuid.equals(Statics.SPOTA_GPIO_MAP_UUID)) {
                update(4, -1);
            } else if (uuid.equals(Statics.SPOTA_PATCH_LEN_UUID) || uuid.equals(Statics.SPOTA_PATCH_DATA_UUID)) {
                update(5, -1);
            }
        }

        /** SERV_STATUS: 0x10 image transfer started, 0x02 block or end taken, 0x01 service started; the rest are errors. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            int status = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            if (status == 0x10) {
                update(3, -1);
            } else if (status == 0x02) {
                update(6, -1);
            } else if (status != 0x01) {
                update(-1, status);
            }
        }
    };

    public DeviceConnectTask(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    private void update(int step, int error) {
        context.sendBroadcast(new Intent("BluetoothGattUpdate").putExtra("step", step).putExtra("error", error));
    }

    @Override
    protected Void doInBackground(Void... params) {
        publishProgress(device.connectGatt(context, false, callback));
        return null;
    }
}

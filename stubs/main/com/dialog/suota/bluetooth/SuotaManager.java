// Stand-in for Dialog's SUOTA library: the SUOTA steps over the SUOTA service. 1 status
// notifications on, 2 MEM_DEV (memory type and bank), 3 GPIO_MAP, 4 PATCH_LEN, 5 PATCH_DATA chunks
// of a block, 6 block taken: next block, then MEM_DEV end, then MEM_DEV reboot.
package com.dialog.suota.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;

import com.dialog.suota.data.Statics;
import com.garravex.smartble.uwatch.App;
import com.garravex.smartble.uwatch.OTAActivity;
import com.garravex.smartble.uwatch.utils.L;
import com.garravex.smartble.uwatch.utils.T;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class SuotaManager extends BluetoothManager {
    private static final List<UUID> INFO = Arrays.asList(Statics.ORG_BLUETOOTH_CHARACTERISTIC_MANUFACTURER_NAME_STRING,
            Statics.ORG_BLUETOOTH_CHARACTERISTIC_MODEL_NUMBER_STRING, Statics.ORG_BLUETOOTH_CHARACTERISTIC_FIRMWARE_REVISION_STRING,
            Statics.ORG_BLUETOOTH_CHARACTERISTIC_SOFTWARE_REVISION_STRING);
    private boolean waiting; // step 1 came while the information reads were going
    private boolean ended;
    private int block, chunk;
    private byte[] data;

    public SuotaManager(OTAActivity activity, App app) {
        super(activity, app);
    }

    @Override
    public void processStep(Intent intent) {
        String uuid = intent.getStringExtra("characteristic");
        if (uuid != null) {
            activity.setItemValue(INFO.indexOf(UUID.fromString(uuid)), intent.getStringExtra("value"));
            readNextCharacteristic();
            if (!reading && waiting) {
                step(1);
            }
        } else if (intent.getIntExtra("error", -1) >= 0) {
            error = true;
            T.show(activity, String.format("SUOTA error 0x%02X", intent.getIntExtra("error", -1)));
            disconnect();
        } else {
            step(intent.getIntExtra("step", -1));
        }
    }

    private void step(int step) {
        BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        switch (step) {
            case 0:
                activity.initMainScreen();
                break;
            case 1:
                waiting = reading;
                if (!waiting) {
                    BluetoothGattCharacteristic status = characteristic(Statics.SPOTA_SERV_STATUS_UUID);
                    gatt.setCharacteristicNotification(status, true);
                    BluetoothGattDescriptor config = status.getDescriptor(Statics.CLIENT_CONFIG_DESCRIPTOR);
                    config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(config);
                }
                break;
            case 2:
                // 0x12 / 0x13: an image in I2C / SPI memory
                write(Statics.SPOTA_MEM_DEV_UUID, (0x10 | memoryType) << 24 | imageBank, 4);
                break;
            case 3:
                write(Statics.SPOTA_GPIO_MAP_UUID, misoGpio << 24 | mosiGpio << 16 | csGpio << 8 | sckGpio, 4);
                break;
            case 4:
                data = suotaFile.getBlock(block);
                write(Statics.SPOTA_PATCH_LEN_UUID, data.length, 2);
                break;
            case 5:
                int size = app.getMaxBytes();
                if (chunk * size < data.length) {
                    BluetoothGattCharacteristic c = characteristic(Statics.SPOTA_PATCH_DATA_UUID);
                    c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    c.setValue(Arrays.copyOfRange(data, chunk * size, Math.min(data.length, ++chunk * size)));
                    gatt.writeCharacteristic(c);
                }
                break;
            case 6:
                if (ended) {
                    write(Statics.SPOTA_MEM_DEV_UUID, 0xFD000000, 4);
                    finished = true;
                    L.e("OTA", fileName + " sent, rebooting");
                    break;
                }
                int blocks = suotaFile.getNumberOfBlocks();
                app.sendBroadcast(new Intent("ProgressUpdate").putExtra("progess", ++block * 100 / blocks));
                chunk = 0;
                if (block == blocks) {
                    write(Statics.SPOTA_MEM_DEV_UUID, 0xFE000000, 4);
                    ended = true;
                } else if (suotaFile.getBlock(block).length == data.length) {
                    data = suotaFile.getBlock(block);
                    step(5);
                } else {
                    step(4);
                }
                break;
        }
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        return BluetoothGattSingleton.getGatt().getService(Statics.SPOTA_SERVICE_UUID).getCharacteristic(uuid);
    }

    /** Writes value as size little-endian bytes. */
    private void write(UUID uuid, int value, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (value >> 8 * i);
        }
        BluetoothGattCharacteristic c = characteristic(uuid);
        c.setValue(bytes);
        BluetoothGattSingleton.getGatt().writeCharacteristic(c);
    }
}

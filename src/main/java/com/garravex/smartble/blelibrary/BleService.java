/*
 * Runs Bluetooth Low Energy work for the app as a bound Android service: scanning, connecting to
 * the device saved in App, turning on notifications, and exchanging hex-encoded commands with the
 * watch. After services are found, notifications are enabled on every characteristic of the 0x1899
 * service and two timers start. One timer reads the firmware revision once. The other drains the
 * static commandQueue, one command per tick, through write, which splits long commands into
 * packets. The App write flag is shared by both timers and the write path, and marks the link as
 * busy. Callers must bind and then call initialize before scanning or connecting.
 */
package com.garravex.smartble.blelibrary;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dialog.suota.data.Statics;
import com.garravex.smartble.common.dao.IRemindMeDao;
import com.garravex.smartble.common.dao.impl.RemindMeDao;
import com.garravex.smartble.common.entity.PersistentBle;
import com.garravex.smartble.common.entity.RemindMe;
import com.garravex.smartble.uwatch.App;
import com.garravex.smartble.uwatch.MainActivity;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.utils.AMapUtils;
import com.garravex.smartble.uwatch.utils.AndroidUtils;
import com.garravex.smartble.uwatch.utils.L;
import com.garravex.smartble.uwatch.utils.NetworkUtils;
import com.garravex.smartble.uwatch.utils.PlayUtil;
import com.garravex.smartble.uwatch.utils.SPUtil;
import com.garravex.smartble.uwatch.utils.T;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

public class BleService extends Service implements BleListener {

    private final static String TAG = "BleService";

    /**
     * Set by the constructor and cleared in onUnbind, so other classes can reach the running
     * service through getInstance without holding the binder.
     */
    private static BleService instance;

    /**
     * Returns null before the system constructs the service or after it is unbound; the error is
     * only reported, so callers must check for null themselves.
     */
    public static BleService getInstance() {
        if (instance == null) {
            Log.e(TAG, "BleService is not bind.");
        }
        return instance;
    }

    public BleService() {
        instance = this;
        L.d("BleService initialized.");
    }

    /**
     * Default scan length in milliseconds, used by the one-argument scanLeDevice.
     */
    private static final long SCAN_PERIOD = 15000;//15s

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private boolean isScanning;
    private boolean isConnect;
    /**
     * Read by connect to decide whether the current BluetoothGatt can be reused. It is written
     * only when a new connection is created.
     */
    private String mBluetoothDeviceAddress;//连接的设备的地址
    /**
     * Devices found in the current scan, keyed by MAC address. It is cleared when each scan
     * starts, so a device is reported once per scan.
     */
    private Map<String, BleDevice> mScanLeDeviceMap = new HashMap<>();
    /**
     * Follows the last GATT state seen, using the four STATE_ values below; isConnect is the flag
     * the public API exposes.
     */
    private int mConnState = STATE_DISCONNECTED;
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_DISCONNECTING = 3;
    private long mScanPeriod;//搜索持续时间
    private ScanCallback mScanCallback;
    /**
     * Bound to the main looper, so the scan timeout runs on the main thread. Stopping a scan calls
     * removeCallbacksAndMessages(null), which drops every pending message on this handler.
     */
    private Handler mScanHandler = new Handler(Looper.getMainLooper());
    private App mApp;


    @Override
    public IBinder onBind(Intent intent) {
        // The receiver acts on ACTION_FUNS, SMS received and ACTION_SOS. The other registered
        // actions reach it but match no branch.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Actions.ACTION_FUNS);
        filter.addAction(Actions.ACTION_OP_RESULT);
        filter.addAction(Actions.ACTION_SOS);
        filter.addAction(Actions.ACTION_SOS_MAIL);
        filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The receiver is registered on each bind and unregistered on unbind.
        registerReceiver(receiver, filter);
        // Each bind returns the same LocalBinder; in-process clients call getService on it to get
        // this instance.
        return mBinder;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        // Closes the GATT connection, stops the receiver, the call listener and the timers, and
        // clears the static instance, so getInstance returns null afterwards.
        close();
        unregisterReceiver(receiver);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        cancelReadDataTimer();
        cancelReadVersionTimer();
        cancelReconnected();
        instance = null;
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * Capacity of commandQueue, 224 entries. AddCommand2Queue drops new commands once this many
     * are waiting, rather than blocking.
     */
    private final static int QUEUE_SIZE = 112 * 2;

    /**
     * In-process binder that hands out the service object itself, so no IPC is involved.
     */
    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }


    /**
     * Reports only whether the device has the BLE hardware feature; it says nothing about whether
     * the adapter is on.
     */
    public boolean isSupportBle() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Must run before scanning, connecting or the timers. It sets mBluetoothAdapter, mApp,
     * remindMeDao and playerUtil, which those paths use without null checks. Returns false only if
     * the Bluetooth manager or adapter is missing.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                L.e("Unable to initialize BluetoothManager.");
                return false;
            }
        }

        // The adapter is fetched again on every call, even when the manager was already cached.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            L.e("Unable to initialize BluetoothAdapter.");
            return false;
        }

        mApp = (App) getApplication();
        AMapUtils.getInstance(mApp);
        remindMeDao = new RemindMeDao(mApp, RemindMe.class);
        // Resource URI of the high-priority alert sound. The disconnect alarm and ACTION_FUNS play
        // it through playerUtil.
        Uri mediaUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alert_high_priority);
        playerUtil = new PlayUtil(this, mediaUri);

        //实例化电话管理者
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        //监听电话
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Tries to reconnect to the saved device straight away. The result is ignored, so
        // initialize still returns true when there is no saved device (connect returns false for
        // null).
        connect(mApp.getPersistentBle());
        return true;
    }

    /**
     * The two directions are not symmetric. Enabling when Bluetooth is already on returns true.
     * Disabling when it is already off returns false. So for disable, true only means a disable
     * request was started.
     */
    public boolean enableBluetooth(boolean enable) {
        if (enable) {
            if (!mBluetoothAdapter.isEnabled()) {
                return mBluetoothAdapter.enable();
            } else {
                return true;
            }
        } else {
            if (mBluetoothAdapter.isEnabled()) {
                return mBluetoothAdapter.disable();
            } else {
                return false;
            }
        }
    }

    public boolean isEnableBluetooth() {
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * A start request is ignored while a scan runs, so the timeout of the first call stays in
     * place. A stop request removes the pending timeout and broadcasts ACTION_SCAN_FINISHED even
     * if no scan was running.
     */
    public void scanLeDevice(final boolean enable, final long period) {
        if (enable) {
            if (isScanning) {
                return;
            }
            // Resets the per-scan duplicate filter that myLeScan uses.
            mScanLeDeviceMap.clear();
            // After the given period, the scan stops and ACTION_SCAN_FINISHED is broadcast, unless
            // the scan was stopped before.
            mScanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    // 通知搜索结束
                    broadcastUpdate(Actions.ACTION_SCAN_FINISHED);
                }
            }, period);
            // The flag is set before startLeScan, so a second start call returns early even if
            // results arrive at once.
            isScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            // Drops the pending timeout runnable, so a manual stop does not cause a second
            // ACTION_SCAN_FINISHED later.
            mScanHandler.removeCallbacksAndMessages(null);
            isScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            // 通知搜索结束
            broadcastUpdate(Actions.ACTION_SCAN_FINISHED);
        }
    }

    public void scanLeDevice(final boolean enable) {
        scanLeDevice(enable, SCAN_PERIOD);
    }

    public boolean isScanning() {
        return isScanning;
    }

    /**
     * Connects to the saved device. It records the device's SDK type for the next BleDevice, turns
     * on the App reconnect flag, stops any scan and closes the old GATT before creating a new one.
     * Returns false for a null argument, a missing adapter or address, or an unknown device;
     * otherwise true once a connection attempt is started.
     */
    public boolean connect(PersistentBle persistentBle) {
        if (persistentBle != null) {
            String address = persistentBle.getAddress();
            mBleSDK = persistentBle.getBleSDK();
            L.e("\u2b50\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\ufe0f");
            L.e("bleSDK:" + mBleSDK);
            L.e("\u2b50\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\u2b50\ufe0f\ufe0f");
            // The reconnect flag is set before the address checks, so it stays on even when this
            // call returns false.
            mApp.setReconnect(true);
            if (isScanning)
                scanLeDevice(false);
            // Releases the previous BluetoothGatt, so only one client object is held at a time.
            close();
            if (mBluetoothAdapter == null || address == null) {
                L.w("BluetoothAdapter not initialized or unspecified address.");
                return false;
            }

            // Previously connected device.  Try to reconnect.
            if (mBluetoothGatt != null && mBluetoothDeviceAddress != null
                    && address.equals(mBluetoothDeviceAddress)) {
                L.d("Trying to use an existing mBluetoothGatt for connection.");
                if (mBluetoothGatt.connect()) {
                    mConnState = STATE_CONNECTING;
                    return true;
                } else {
                    return false;
                }
            }

            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                L.w("Device not found.  Unable to connect.");
                return false;
            }
            // We want to directly connect to the device, so we are setting the autoConnect
            // parameter to false.
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
            L.d("Trying to create a new connection.");

            // The address and the connecting state are recorded only after connectGatt has
            // returned a new client.
            mBluetoothDeviceAddress = address;
            mConnState = STATE_CONNECTING;
            // Run right after creating the GATT, so a later service discovery does not rely on
            // services cached from an earlier connection.
            refreshDeviceCache();
            return true;
        }
        // A null PersistentBle leaves every field untouched.
        return false;
    }


    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Called by the Bluetooth stack, not on the main thread. The external listener sees every
        // change first. On disconnect the order is: drop pending command callbacks, broadcast,
        // close the GATT, run the disconnect handling, then reconnect if the App flag is still on.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (mOnConnectionStateChangeListener != null) {
                mOnConnectionStateChangeListener.onConnectionStateChange(gatt, status, newState);
            }

            String intentAction;
            String macAddress = gatt.getDevice().getAddress();

            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Pending command callbacks are dropped because no reply can arrive on a lost
                // link.
                BleCallBackHandler.getInstance(mApp).cbDestroy(); //--销毁所有指令的回调
                L.e("onConnectionStateChange: DISCONNECTED: " + getConnectDevices().size());
                isConnect = false;
                intentAction = Actions.ACTION_GATT_DISCONNECTED;
                mConnState = STATE_DISCONNECTED;
                L.e("Disconnected from GATT server.");
                broadcastUpdate(intentAction, macAddress);
                // Closing here makes the reconnect below build a fresh BluetoothGatt instead of
                // reusing this one.
                close();
                disconnectedHandler();
                // Each disconnect starts a new connect while the flag is on. Automatic
                // reconnection only ends once something clears the App reconnect flag.
                if (mApp.isReconnect()) {
                    L.e("进入重连..........");
                    connect(mApp.getPersistentBle());
                }
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                L.e("onConnectionStateChange: CONNECTING: " + getConnectDevices().size());
                isConnect = false;
                mConnState = STATE_CONNECTING;
                intentAction = Actions.ACTION_GATT_CONNECTING;
                L.e("Connecting to GATT server.");
                broadcastUpdate(intentAction, macAddress);
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                L.e("onConnectionStateChange: CONNECTED: " + getConnectDevices().size());
                // Callbacks left over from a previous session are cleared before the new device is
                // published.
                BleCallBackHandler.getInstance(mApp).cbDestroy(); //--销毁所有指令的回调
                // RSSI is set to 0 because a connection event carries no signal reading.
                BleDevice bleDevice = new BleDevice(gatt.getDevice(), mBleSDK, 0);
                mApp.setBleDevice(bleDevice);
                intentAction = Actions.ACTION_GATT_CONNECTED;
                isConnect = true;
                mConnState = STATE_CONNECTED;
                broadcastUpdate(intentAction, macAddress);
                L.e("Connected to GATT server.");
                // Attempts to discover services after successful connection.
                L.e("Attempting to start service discovery:" + mBluetoothGatt.discoverServices()); //启动服务发现
                // Marks a live session, so the next disconnect runs the alert and cleanup path in
                // disconnectedHandler once.
                isUsePlay = true;
                // Clears the old command queue, posts the connected notification and cancels any
                // pending disconnect alarm.
                connectedHandler();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                L.e("onConnectionStateChange: DISCONNECTING: " + getConnectDevices().size());
                isConnect = false;
                intentAction = Actions.ACTION_GATT_DISCONNECTING;
                mConnState = STATE_DISCONNECTING;
                L.e("Disconnecting from GATT server.");
                broadcastUpdate(intentAction, macAddress);
            }
        }

        // On success, turns on notifications for every characteristic of the 0x1899 service. It
        // then starts the firmware-version timer and the command timer. Both timers depend on this
        // discovery, so commands start flowing only after services are known.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (mOnServicesDiscoveredListener != null) {
                mOnServicesDiscoveredListener.onServicesDiscovered(gatt, status);
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Enable notifications on every characteristic of the data service.
                BluetoothGattService gattService = gatt.getService(UUID.fromString("00001899-0000-1000-8000-00805f9b34fb"));
                List<BluetoothGattCharacteristic> list = gattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : list) {
                    // Each call also writes that characteristic's configuration descriptor, so the
                    // device starts sending changes.
                    setCharacteristicNotification(gattCharacteristic, true);
                }
                broadcastUpdate(Actions.ACTION_GATT_SERVICES_DISCOVERED);
                // The version timer starts first. Both timers wait on the shared write flag, so
                // the version read and command writes take turns.
                readVersionTimer();
                readDataTimer();
            } else {
                L.w("onServicesDiscovered received: " + status);
            }
        }

        // Formats the value as uppercase hex with a space after each byte; for example, bytes 0x31
        // 0x2E become "31 2E ". For the firmware-revision characteristic, it converts the hex back
        // to text, saves it under "fwver" and broadcasts ACTION_FWVER with the text as "extra".
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] array = characteristic.getValue();
                StringBuilder sb = new StringBuilder(array.length);
                for (byte byteChar : array) {
                    sb.append(String.format("%02X ", byteChar));
                }
                L.e("Read from:" + characteristic.getUuid().toString() + " value:" + sb.toString());
                String uuid = characteristic.getUuid().toString();
                if (Statics.ORG_BLUETOOTH_CHARACTERISTIC_FIRMWARE_REVISION_STRING.toString().equalsIgnoreCase(uuid)) {
                    // Frees the write flag that readVersionTimer took, so the command timer can
                    // continue.
                    mApp.setWrite(false);
                    String version = AndroidUtils.hex2String(sb.toString());
                    SPUtil.getInstance(BleService.this).saveStringValue("fwver", version);
                    if (version != null && !"".equals(version)){
                        L.e("版本号为：" + version);
                    }
                    Intent intent = new Intent(Actions.ACTION_FWVER);
                    intent.putExtra("extra", version);
                    mApp.sendBroadcast(intent);
                }

            } else if (Statics.ORG_BLUETOOTH_CHARACTERISTIC_FIRMWARE_REVISION_STRING.equals(characteristic.getUuid())) {
                // A failed firmware-revision read releases the write flag as well.
                mApp.setWrite(false);
            }
            // The data listener gets every read, successful or not.
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Each notification is decoded to a trimmed string and routed through
            // BleCallBackHandler before the external listener sees the raw characteristic.
            String data = AndroidUtils.bytes2String(characteristic.getValue()).trim();
            BleCallBackHandler.getInstance(mApp).handler(data);
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onDescriptorRead(gatt, descriptor, status);
            }
        }

        // 读取rssi是否获取到
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (mOnReadRemoteRssiListener != null) {
                mOnReadRemoteRssiListener.onReadRemoteRssi(gatt, rssi, status);
            }
        }

        // Android5.0 修改MTU值
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (mOnMtuChangedListener != null) {
                mOnMtuChangedListener.onMtuChanged(gatt, mtu, status);
            }
        }
    };

    /**
     * advScanResponse turns the scan record into an SDK type; 0 means the device is not one this
     * app handles and is ignored. When the saved device shows up, the scan stops and a connection
     * starts. The device is still recorded and broadcast as a scan result.
     */
    private void myLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String deviceName = device.getName();
        String deviceAddress = device.getAddress();
        L.e("device name: " + deviceName + ", address: " + deviceAddress);
        L.e("scnaRecord:" + AndroidUtils.bytes2String(scanRecord));
        int bleSdk = AndroidUtils.advScanResponse(scanRecord);
        if (bleSdk != 0) {
            // Keeps only the first advertisement seen for each address during a scan.
            if (device == null || mScanLeDeviceMap.get(deviceAddress) != null) {
                return;
            }
            if (mApp.getPersistentBle() != null && deviceAddress.equals(mApp.getPersistentBle().getAddress())) {
                L.e("扫描到已经连接过的设备，直接连接");
                scanLeDevice(false);
                connect(mApp.getPersistentBle());
            }
            BleDevice bleDevice = new BleDevice(device, bleSdk, rssi);
            mScanLeDeviceMap.put(deviceAddress, bleDevice);
            if (mOnLeScanListener != null) {
                mOnLeScanListener.onLeScan(device, rssi, scanRecord);
            }
            broadcastUpdate(Actions.ACTION_BLUETOOTH_DEVICE, device, rssi, bleSdk);
        }
    }

    /**
     * Legacy pre-Lollipop scan callback, passed to startLeScan and stopLeScan; it only forwards to
     * myLeScan.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            myLeScan(device, rssi, scanRecord);
        }
    };

    /**
     * Asks the stack to drop the link but keeps the GATT open. The resulting disconnect callback
     * closes it and reconnects if the App reconnect flag is still on, so callers wanting to stay
     * disconnected must clear that flag first.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            L.e("BluetoothAdapter not initialized.");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    /**
     * Clears isConnect even when there is no GATT. After this the old client delivers no further
     * callbacks.
     */
    public void close() {
        isConnect = false;
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            L.w("BluetoothAdapter not initialized.");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Returns false when there is no GATT or the service or characteristic is missing; otherwise
     * it returns whether the read was started. readVersion depends on this result.
     */
    public boolean readCharacteristic(String serviceUuid, String characteristicUuid) {
        if (mBluetoothGatt == null)
            return false;
        BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString(serviceUuid));
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString(characteristicUuid));
            if (gattCharacteristic != null)
                return mBluetoothGatt.readCharacteristic(gattCharacteristic);
        }
        return false;
    }

    /**
     * Looks the characteristic up only by serviceUuid and characteristicUuid.
     */
    public void readCharacteristic(String gattServiceUuid, String serviceUuid, String characteristicUuid) {
        if (mBluetoothGatt != null) {
            BluetoothGattCharacteristic gattCharacteristic = mBluetoothGatt.getService(UUID.fromString(serviceUuid)).getCharacteristic(UUID.fromString(characteristicUuid));
            mBluetoothGatt.readCharacteristic(gattCharacteristic);
        }
    }

    public void writeCharacteristic(String serviceUuid, String characteristicUuid, String value) {
        if (mBluetoothGatt != null) {
            BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString(serviceUuid));
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString(characteristicUuid));
            gattCharacteristic.setValue(value);
            mBluetoothGatt.writeCharacteristic(gattCharacteristic);
        }
    }

    /**
     * With isCard true, the App write flag is set before the write. This marks the link busy, so
     * the command and version timers hold off until the flag is cleared.
     */
    public boolean writeCharacteristic(String serviceUuid, String characteristicUuid, byte[] value, boolean isCard) {
        if (mBluetoothGatt != null) {
            BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString(serviceUuid));
            if (gattService != null) {
                BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString(characteristicUuid));
                gattCharacteristic.setValue(value);
                if (isCard)
                    mApp.setWrite(true);
                return mBluetoothGatt.writeCharacteristic(gattCharacteristic);
            }
        }
        return false;
    }

    /**
     * The string is turned into bytes with the platform default charset.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, String value) {
        return writeCharacteristic(characteristic, value.getBytes());
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (mBluetoothGatt != null) {
            characteristic.setValue(value);
            return mBluetoothGatt.writeCharacteristic(characteristic);
        }
        return false;
    }

    /**
     * Enabling notification locally is not enough for the device to send. The standard 0x2902
     * client configuration descriptor must also be written. If the characteristic has no such
     * descriptor, only the local setting changes.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            L.w("BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public void setCharacteristicNotification(String serviceUuid, String characteristicUuid, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            L.w("BluetoothAdapter not initialized");
            return;
        }
        BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString(serviceUuid));
        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString(characteristicUuid));
        mBluetoothGatt.setCharacteristicNotification(gattCharacteristic, enabled);

        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public boolean readDescriptor(BluetoothGattDescriptor descriptor) {
        if (mBluetoothGatt == null) {
            L.w("BluetoothGatt is null");
            return false;
        }

        return mBluetoothGatt.readDescriptor(descriptor);
    }

    /**
     * Finds the descriptor through service, then characteristic, then descriptor UUID, and starts
     * an asynchronous read; onDescriptorRead receives the result.
     */
    public boolean readDescriptor(String serviceUuid, String characteristicUuid, String descriptorUuid) {
        if (mBluetoothGatt == null) {
            L.w("BluetoothGatt is null");
            return false;
        }

        BluetoothGattDescriptor descriptor = mBluetoothGatt.getService(UUID.fromString(serviceUuid))
                .getCharacteristic(UUID.fromString(characteristicUuid))
                .getDescriptor(UUID.fromString(descriptorUuid));
        return mBluetoothGatt.readDescriptor(descriptor);
    }

    // 读取RSSI值
    public boolean readRemoteRssi() {
        if (mBluetoothGatt == null) {
            return false;
        }

        return mBluetoothGatt.readRemoteRssi();
    }

    // 请求MTU值
    public boolean requestMtu(int mtu) {
        if (mBluetoothGatt == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mBluetoothGatt.requestMtu(mtu);
        } else {
            return false;
        }
    }

    /**
     * Set to true by the connected callback. It is cleared by every other state change and by
     * close.
     */
    public boolean isConnect() {
        return isConnect;
    }

    public BluetoothDevice getConnectDevice() {
        if (mBluetoothGatt == null)
            return null;
        return mBluetoothGatt.getDevice();
    }

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null)
            return null;
        return mBluetoothGatt.getServices();
    }

    /**
     * Returns null until initialize has set the manager.
     */
    public List<BluetoothDevice> getConnectDevices() {
        if (mBluetoothManager == null)
            return null;
        return mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
    }

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, final String address) {
        final Intent intent = new Intent(action);
        intent.putExtra("address", address);
        sendBroadcast(intent);
    }

    /**
     * The device goes in twice: as name and address extras, and as a one-element parcelable list
     * under "device", next to rssi and bleSDK.
     */
    private void broadcastUpdate(final String action, final BluetoothDevice device, final int rssi, int bleSDK) {
        final Intent intent = new Intent(action);
        intent.putExtra("bleSDK", bleSDK);
        intent.putExtra("rssi", rssi);
        intent.putExtra("name", device.getName());
        intent.putExtra("address", device.getAddress());
        ArrayList<BluetoothDevice> deviceList = new ArrayList<>();
        deviceList.add(device);
        intent.putParcelableArrayListExtra("device", deviceList);
        sendBroadcast(intent);
    }


    // ------------------------------------ 对外提供的接口 -----------------------------------
    private OnLeScanListener mOnLeScanListener;
    private OnConnectionStateChangeListener mOnConnectionStateChangeListener;
    private OnServicesDiscoveredListener mOnServicesDiscoveredListener;
    private OnDataAvailableListener mOnDataAvailableListener;
    private OnReadRemoteRssiListener mOnReadRemoteRssiListener;
    private OnMtuChangedListener mOnMtuChangedListener;

    public void setOnLeScanListener(OnLeScanListener listener) {
        mOnLeScanListener = listener;
    }

    public void setOnConnectListener(OnConnectionStateChangeListener listener) {
        mOnConnectionStateChangeListener = listener;
    }

    public void setOnServicesDiscoveredListener(OnServicesDiscoveredListener listener) {
        mOnServicesDiscoveredListener = listener;
    }

    public void setOnDataAvailableListener(OnDataAvailableListener listener) {
        mOnDataAvailableListener = listener;
    }

    public void setOnReadRemoteRssiListener(OnReadRemoteRssiListener listener) {
        mOnReadRemoteRssiListener = listener;
    }

    public void setOnMtuChangedListener(OnMtuChangedListener listener) {
        mOnMtuChangedListener = listener;
    }

    /**
     * Calls a method named refresh on BluetoothGatt through reflection, which on stacks that
     * provide it drops the cached service list. Returns false when there is no GATT or any
     * exception is thrown.
     */
    public boolean refreshDeviceCache() {
        if (mBluetoothGatt != null) {
            try {
                BluetoothGatt gatt = mBluetoothGatt;
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    return (Boolean) refresh.invoke(gatt);
                }
            } catch (Exception e) {
                L.e("An exception occured while refreshing device");
            }
        }
        return false;
    }

    private PlayUtil playerUtil;
    private Timer mDelayAlarmTimer;
    /**
     * True from a connection until its first disconnect is handled; it stops disconnectedHandler
     * from running twice for one session.
     */
    private boolean isUsePlay = false;

    /**
     * value is a hex string with two characters per byte. Commands longer than app.getMaxBytes are
     * sent in packets; the loop moves to the next packet only while the write flag is clear and
     * sleeps 20 ms after each pass. Only the multi-packet path returns true; the single-packet
     * path returns false after writing.
     */
    public boolean write(App app, boolean isCard, String value) {
        try {
            L.e("write is true!");
            int dataLen;
            int byteCount = value.length() / 2;
            int splitCount = app.getMaxBytes();
            if (byteCount > splitCount) {
                // Ceiling division. For example, 25 bytes with a limit of 20 gives 25/20 + 1 = 2
                // packets.
                int count = byteCount / splitCount + (byteCount % splitCount != 0 ? 1 : 0);
                int i = 0;
                while (i < count) {
                    if (!app.isWrite()) { //判断数据是否同步完成
                        int from = i * splitCount;
                        dataLen = splitCount * 2;   //一个字节由两个数字组成
                        // The last packet carries the remainder. In the 25-byte example, packet 1
                        // begins at char 40 and has (25 % 20) * 2 = 10 chars, ending at char 50.
                        if (i == count - 1 && byteCount % splitCount != 0) {
                            dataLen = (byteCount % splitCount) * 2;
                        }
                        int begin = 2 * from;
                        int end = dataLen + begin;
                        String content = value.substring(begin, end);
                        L.e("分包发送：" + content);
                        writeCharacteristic("00001899-0000-1000-8000-00805f9b34fb",
                                "00002692-0000-1000-8000-00805f9b34fb",
                                AndroidUtils.string2Bytes(content), isCard);
                        i++;
                    } else {
                        L.e("数据未写完");
                    }
                    try {
                        // Blocks the calling thread, which is the readDataTimer thread when called
                        // from the queue.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            } else {
                L.e("发送数据：" + value);
                writeCharacteristic("00001899-0000-1000-8000-00805f9b34fb",
                        "00002692-0000-1000-8000-00805f9b34fb",
                        AndroidUtils.string2Bytes(value), isCard);
            }
        } catch (Exception e) {
            L.e("write flase:" + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    private static String regular = "(?i)([\\w\\W]*)watch([\\w\\W]*)"; //给定正则表达式
    private int mBleSDK;
    private NotificationCompat.Builder mBuilder;

    /**
     * Static and shared across all service objects. When the queue already holds QUEUE_SIZE
     * commands, the new command is dropped without notice.
     */
    public static void AddCommand2Queue(String command) {
        if (commandQueue.size() == QUEUE_SIZE) return;
        commandQueue.add(command);
    }

    public static void removeCommandQueue() {
        commandQueue.clear();
    }

    private static Queue<String> commandQueue = new ArrayBlockingQueue<>(QUEUE_SIZE);
    /**
     * ACTION_FUNS toggles the alert sound. A received SMS enqueues an SMS reminder when the MMS
     * reminder is enabled in the RemindMe table. ACTION_SOS starts location updates when the
     * network is online; otherwise it passes net_not_connect to T.show.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Actions.ACTION_FUNS.equals(action)) {
                if (!playerUtil.isPlaying()) {
                    playerUtil.play();
                } else {
                    playerUtil.stop();
                }
            } else if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
                boolean remind_mms = remindMeDao.queryByPackageName(RemindMe.REMIND_MMS);
                if (remind_mms) {
                    AddCommand2Queue(DAProtocol.buildRemind(DAProtocol.REMIND_SMS));
                }
            } else if (Actions.ACTION_SOS.equals(action)) {
                NetworkUtils utils = new NetworkUtils(mApp);
                boolean isOnline = utils.isNetworkOnline();
                if (isOnline) {
                    AMapUtils aMapUtils = AMapUtils.getInstance(mApp);
                    aMapUtils.startLocation();
                } else {
                    T.show(mApp, R.string.net_not_connect);
                }
            }

        }
    };
    private IRemindMeDao remindMeDao;

    //实现电话状态的监听对象
    private PhoneStateListener phoneListener = new PhoneStateListener() {
        //重写onCallStateChanged 当电话状态发生改变会自动调用
        // state:电话状态，incomingNumber:来电号码
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // The reminder setting is read from the database on every state change, so changes
            // take effect without restarting the listener.
            boolean callReminder = remindMeDao.queryByPackageName(RemindMe.REMIND_CALL);
            L.e("callReminder:" + callReminder);
            if (!callReminder) return;
            // Only the ringing state enqueues a command; idle and off-hook are ignored.
            switch (state) {
                //电话铃响
                case TelephonyManager.CALL_STATE_RINGING:
                    L.e("来电了...");
                    AddCommand2Queue(DAProtocol.buildRemind(DAProtocol.REMIND_PHONE));
                    break;
            }
        }
    };
    private Timer syncDataTimer;

    /**
     * Enqueues a store-info request only when a device is recorded in App and the link is up; the
     * queue timer sends it later.
     */
    public void startSyncStore() {
        if (mApp.getBleDevice() != null)
            if (getInstance().isConnect()) {
                //请求数据---
                AddCommand2Queue(DAProtocol.buildGetStoreInfo());
            }

    }

    private Timer reconnectTimer;

    /**
     * Cancels any earlier pending attempt, so at most one delayed reconnect is queued. After 2000
     * ms it calls connect on the timer thread with the App reconnect flag already on.
     */
    public void startReconnected() {
        cancelReconnected();
        reconnectTimer = new Timer();
        mApp.setReconnect(true);
        reconnectTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                connect(mApp.getPersistentBle());
            }
        }, 2000);
    }


    private void cancelReconnected() {
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }

    }

    /**
     * The text includes getPersistentBle().getName(), so a saved device must exist;
     * disconnectedHandler checks this first. Tapping the notification opens MainActivity with
     * "message" set to 2.
     */
    private void sendNotification(String status) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BleService.this);
        builder.setContentTitle(BleService.this.getString(qiu.niorgai.R.string.app_name));
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        builder.setContentText(status + "-" + mApp.getPersistentBle().getName());
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(System.currentTimeMillis());
        Intent i = new Intent(mApp, MainActivity.class);

        i.putExtra("message", 2);

        // A fixed request code with FLAG_UPDATE_CURRENT means one PendingIntent is reused and
        // updated.
        PendingIntent pd = PendingIntent.getActivity(BleService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification n = builder.build();
        n.contentIntent = pd;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id makes each connected or disconnected notice replace the previous one.
        manager.notify(2018080801, n);
    }

    private Timer readVersionTimer;

    private void cancelReadVersionTimer() {
        if (readVersionTimer != null) {
            readVersionTimer.cancel();
            readVersionTimer = null;
        }
    }

    /**
     * Starting 1000 ms after discovery, checks every 200 ms until the write flag is free. It then
     * takes the flag and starts the firmware read. onCharacteristicRead releases the flag when the
     * read returns.
     */
    private void readVersionTimer() {
        cancelReadVersionTimer();
        readVersionTimer = new Timer();
        readVersionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!mApp.isWrite()) {
                    mApp.setWrite(true);
                    // A read that cannot start (no Device Information service) gives the flag back.
                    if (!readVersion())
                        mApp.setWrite(false);
                    // Cancelling from inside its own task is allowed, so the read is tried only
                    // once per discovery.
                    cancelReadVersionTimer();
                }

            }
        }, 1000, 200);
    }


    /**
     * Plays the alert if the link is still down 2000 ms after a disconnect. A reconnect within
     * that time runs connectedHandler, which cancels this timer first.
     */
    private void delayAlarmTimer() {
        cancelDelayAlarmTimer();
        mDelayAlarmTimer = new Timer();
        //播放铃声
        mDelayAlarmTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Both branches play when no device is recorded or the recorded one is not
                // connected.
                if (mApp.getBleDevice() == null) {
                    playerUtil.play();
                } else if (mApp.getBleDevice() != null) {
                    if (!isConnect()) {
                        playerUtil.play();
                    }
                }

            }
        }, 2000);
    }

    /**
     * Cancels any pending alarm and also stops a sound that is already playing.
     */
    private void cancelDelayAlarmTimer() {
        if (mDelayAlarmTimer != null) {
            mDelayAlarmTimer.cancel();
            mDelayAlarmTimer = null;
        }
        //是否播放
        if (playerUtil.isPlaying()) {
            playerUtil.stop();
        }
    }

    private Timer readDataTimer;

    /**
     * Stops the syncDataTimer, if one exists, and drops the reference.
     */
    private void cancelReadGraphDataTimer() {
        L.e("取消同步某天某时的数据");
        if (syncDataTimer != null) {
            syncDataTimer.cancel();
            syncDataTimer = null;
        }
    }

    /**
     * Purges cancelled tasks, stops the timer thread and drops the reference, so readDataTimer can
     * create a new one.
     */
    private void cancelReadDataTimer() {
        if (readDataTimer != null) {
            readDataTimer.purge();
            readDataTimer.cancel();
            readDataTimer = null;
        }
    }

    /**
     * Enqueues the calendar, battery, device-info and user-info commands, then polls every 500 ms
     * starting after 1500 ms. Each tick with a device recorded and the write flag clear sends one
     * command. Commands whose first two characters equal DAProtocol.APP_PHOTO are written with
     * isCard false, so they do not set the write flag.
     */
    public void readDataTimer() {
        cancelReadDataTimer();
        //添加---
        AddCommand2Queue(DAProtocol.buildCalenderCmd());
        AddCommand2Queue(DAProtocol.buildReadBat()); //同步电量
        AddCommand2Queue(DAProtocol.buildBleInfo());
        AddCommand2Queue(DAProtocol.buildUserInfo(BleService.this));
        L.e(TAG, "发送命令通用数据定时器............");
        readDataTimer = new Timer();
        readDataTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // With no device recorded, the tick ends without polling, so queued commands wait
                // for the next tick.
                if (mApp.getBleDevice() == null)
                    return;
                if (!mApp.isWrite()) {
                    String command = commandQueue.poll();
                    if (command == null || "".equals(command))
                        return;
                    if (mApp.getBleDevice() != null) {
                        boolean isCard = !command.substring(0, 2).equals(DAProtocol.APP_PHOTO);
                        try {
                            write(mApp, isCard, command);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, 1500, 500);
    }

    /**
     * The queue is cleared here, on connect, before onServicesDiscovered enqueues the startup
     * commands. Commands from the previous session are dropped, but the new ones are kept.
     */
    private void connectedHandler() {
        mApp.setReconnect(true);
        removeCommandQueue();
        sendNotification(getString(R.string.state_connected));
        cancelDelayAlarmTimer();

    }

    /**
     * Runs its cleanup once per session, guarded by isUsePlay. It clears the queue, stops the
     * command timer and frees the write flag. It arms the 2-second alarm only if RemindMe row 1
     * has isAlert equal to 1 and reconnect is on.
     */
    private void disconnectedHandler() {
        if (!isUsePlay) {
            L.e("已经报警提醒了...");
            return;
        } else {
            removeCommandQueue();
            cancelReadDataTimer();
            L.e("断开连接了，sync false！ write false！");
            // Freeing the flag here stops a write left in flight by the old session from blocking
            // the timers of the next one.
            mApp.setWrite(false);
            RemindMe remindMe = null;
            try {
                remindMe = remindMeDao.queryById(1);
                if (remindMe != null && mApp.isReconnect() && remindMe.getIsAlert() == 1)
                    delayAlarmTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mApp.getPersistentBle() != null) sendNotification(getString(R.string.state_disconnect));
            isUsePlay = false;
        }
    }

    /**
     * Reads the firmware revision characteristic of the Device Information service. Returns false
     * when there is no GATT or the service or characteristic is missing, which readVersionTimer
     * uses to give the write flag back.
     */
    private boolean readVersion() {
        return readCharacteristic(Statics.ORG_BLUETOOTH_SERVICE_DEVICE_INFORMATION.toString(),
                Statics.ORG_BLUETOOTH_CHARACTERISTIC_FIRMWARE_REVISION_STRING.toString());
    }


}

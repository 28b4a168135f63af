// Stand-in for the watch: a BLE peripheral in range of the phone, seen through Robolectric's Bluetooth shadows.
// It advertises a scan response that AndroidUtils.advScanResponse accepts, serves service 1899 with characteristic
// 2692 (notifications through 2902), the Device Information firmware revision and the SUOTA service (FEF5), and answers
// DAProtocol's frames as BleCallBackHandler parses them: key ^ 0x20, length, payload, XOR of the payload, in notifications
// of 20 bytes.
// API: new Watch(name, address) puts it in range; its model is battery, steps, customCode, bleVersion, firmware (null: no
// Device Information service) and store(time, steps, mode), the history it serves on sync. advertise() shows it to the
// running LE scans; pair(main)
// binds it on the device screen as a user does (location on) and returns once the start-up frames are answered;
// received() is the list of frames it got (hex); awaitFrame(prefix) idles the main looper until one arrives;
// send(hex) notifies a frame to the app; notifying() tells if the app subscribed; drop() / comeBack() leave range and return;
// image is the firmware image that the last SUOTA update wrote (without its CRC byte).
package com.garravex.smartble.watch;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.dialog.suota.data.Statics;
import com.garravex.smartble.blelibrary.BleDevice;
import com.garravex.smartble.uwatch.App;
import com.garravex.smartble.uwatch.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

import static org.robolectric.Shadows.shadowOf;

public class Watch {
    private static final UUID DATA = UUID.fromString("00001899-0000-1000-8000-00805f9b34fb"),
            FRAME = UUID.fromString("00002692-0000-1000-8000-00805f9b34fb"), CCC = Statics.CLIENT_CONFIG_DESCRIPTOR;
    private static final List<Watch> ALL = new ArrayList<>();

    public int battery = 80, steps, customCode, bleVersion = 1;
    public String firmware = "1.0.3";
    public byte[] image;
    private final BluetoothDevice device;
    private final List<long[]> history = new ArrayList<>(); // {time, steps, mode}, oldest first
    private final List<String> received = new ArrayList<>();
    private final ByteArrayOutputStream in = new ByteArrayOutputStream(), flash = new ByteArrayOutputStream();
    private int blockLen, blockGot;
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic frame;
    private boolean inRange = true, retired;

    public Watch(String name, String address) {
        for (Watch w : ALL) { // an earlier test's watch goes silent and its phone's command pump idles
            w.retired = w.app != app;
            if (w.retired) w.app.setBleDevice(null);
        }
        ALL.removeIf(w -> w.retired);
        ALL.add(this);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
    }

    /** Stores a record that the watch serves on the next history sync. */
    public void store(long time, int steps, int mode) {
        history.add(new long[]{time, steps, mode});
    }

    public List<String> received() {
        return received;
    }

    public boolean notifying() {
        return frame != null && shadowOf(gatt).isConnected() && Arrays.equals(frame.getDescriptor(CCC).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    public void advertise() {
        String name = device.getName(), rec = "020106" + "09FF006052572D424C45" + hex(name.length() + 1) + "09";
        for (char c : name.toCharArray()) rec += hex(c);
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
            if (inRange) cb.onLeScan(device, -60, bytes(rec));
    }

    public void pair(Activity main) {
        shadowOf(main.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.findViewById(R.id.imageSetting).performClick();
        main.findViewById(R.id.itemDeviceSetting).performClick();
        ShadowLooper.idleMainLooper();
        advertise();
        ShadowLooper.idleMainLooper();
        ListView list = main.findViewById(R.id.deviceList);
        for (int i = 0; i < list.getCount(); i++)
            if (((BleDevice) list.getItemAtPosition(i)).getAddress().equals(device.getAddress())) list.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.imageBack).performClick();
        awaitFrame("A6");
    }

    public String awaitFrame(String prefix) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; LockSupport.parkNanos(10000000)) {
            ShadowLooper.idleMainLooper();
            for (String f : received) if (f.startsWith(prefix)) return f;
        }
        throw new AssertionError("the watch got no " + prefix + " frame: " + received);
    }

    public void send(String hex) {
        if (!notifying()) return;
        byte[] b = bytes(hex);
        for (int i = 0; i < b.length; i += 20) {
            frame.setValue(Arrays.copyOfRange(b, i, Math.min(b.length, i + 20)));
            phone.onCharacteristicChanged(gatt, frame);
        }
    }

    public void drop() {
        inRange = false;
        if (gatt != null) shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    public void comeBack() {
        inRange = true;
        if (gatt != null && !shadowOf(gatt).isClosed() && !shadowOf(gatt).isConnected()) shadowOf(gatt).notifyConnection(device.getAddress());
    }

    private void attach(BluetoothGatt g) {
        BluetoothGattService data = new BluetoothGattService(DATA, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        frame = new BluetoothGattCharacteristic(FRAME, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        frame.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        data.addCharacteristic(frame);
        BluetoothGattService info = new BluetoothGattService(Statics.ORG_BLUETOOTH_SERVICE_DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rev = new BluetoothGattCharacteristic(Statics.ORG_BLUETOOTH_CHARACTERISTIC_FIRMWARE_REVISION_STRING, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        rev.setValue(firmware == null ? "" : firmware);
        info.addCharacteristic(rev);
        BluetoothGattService suota = new BluetoothGattService(Statics.SPOTA_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID u : new UUID[]{Statics.SPOTA_MEM_DEV_UUID, Statics.SPOTA_GPIO_MAP_UUID, Statics.SPOTA_MEM_INFO_UUID, Statics.SPOTA_PATCH_LEN_UUID, Statics.SPOTA_PATCH_DATA_UUID, Statics.SPOTA_SERV_STATUS_UUID})
            suota.addCharacteristic(new BluetoothGattCharacteristic(u, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        suota.getCharacteristic(Statics.SPOTA_SERV_STATUS_UUID).addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        shadowOf(g).addDiscoverableService(data);
        if (firmware != null) shadowOf(g).addDiscoverableService(info);
        shadowOf(g).addDiscoverableService(suota);
        gatt = g;
        in.reset();
        phone = shadowOf(g).getGattCallback();
        shadowOf(g).setGattCallback(new Link(phone));
        if (inRange) shadowOf(g).notifyConnection(device.getAddress());
    }

    /** The radio between the two: hands the shadow's GATT events to the phone later on its main thread, as Android does, while its own test runs. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback p;

        Link(BluetoothGattCallback p) {
            this.p = p;
        }

        private void later(final BluetoothGatt g, final Runnable r) {
            main.post(() -> {
                if (!retired && app == RuntimeEnvironment.getApplication() && !shadowOf(g).isClosed()) r.run();
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            later(g, () -> p.onConnectionStateChange(g, status, state));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            later(g, () -> p.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            later(g, () -> p.onCharacteristicRead(g, c, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            later(g, () -> p.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue().clone();
            later(g, () -> {
                p.onCharacteristicWrite(g, c, status);
                if (FRAME.equals(c.getUuid())) take(v);
                if (Statics.SPOTA_SERVICE_UUID.equals(c.getService().getUuid())) suota(g, p, c.getUuid(), v);
            });
        }
    }

    /**
     * SUOTA: MEM_DEV 0x1N starts an image (status 0x10), 0xFE ends it (0x02 when the XOR of image and CRC byte is 0,
     * else 0x04 CRC error), 0xFD reboots (the link drops); PATCH_LEN sets the block size and PATCH_DATA fills the
     * block, 0x02 once it is full.
     */
    private void suota(BluetoothGatt g, BluetoothGattCallback p, UUID u, byte[] v) {
        int status = -1;
        if (u.equals(Statics.SPOTA_MEM_DEV_UUID) && (v[3] & 0xff) == 0xFD) {
            shadowOf(g).notifyDisconnection(device.getAddress());
        } else if (u.equals(Statics.SPOTA_MEM_DEV_UUID) && (v[3] & 0xff) == 0xFE) {
            byte[] f = flash.toByteArray();
            int crc = 0;
            for (byte b : f) crc ^= b;
            if (crc == 0) image = Arrays.copyOf(f, f.length - 1);
            status = crc == 0 ? 0x02 : 0x04;
        } else if (u.equals(Statics.SPOTA_MEM_DEV_UUID)) {
            flash.reset();
            blockGot = 0;
            status = 0x10;
        } else if (u.equals(Statics.SPOTA_PATCH_LEN_UUID)) {
            blockLen = (v[0] & 0xff) | (v[1] & 0xff) << 8;
        } else if (u.equals(Statics.SPOTA_PATCH_DATA_UUID)) {
            flash.write(v, 0, v.length);
            blockGot += v.length;
            if (blockGot == blockLen) {
                blockGot = 0;
                status = 0x02;
            }
        }
        BluetoothGattCharacteristic s = g.getService(Statics.SPOTA_SERVICE_UUID).getCharacteristic(Statics.SPOTA_SERV_STATUS_UUID);
        if (status >= 0 && Arrays.equals(s.getDescriptor(CCC).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            s.setValue(new byte[]{(byte) status});
            p.onCharacteristicChanged(g, s);
        }
    }

    /** Gathers a frame's packets; a frame still short asks for the next one (99 03). */
    private void take(byte[] v) {
        in.write(v, 0, v.length);
        byte[] f = in.toByteArray();
        if (f.length < (f[1] & 0xff) + 3) {
            send("99010303");
            return;
        }
        in.reset();
        StringBuilder s = new StringBuilder();
        for (byte b : f) s.append(hex(b & 0xff));
        received.add(s.toString());
        answer(f);
    }

    /** The camera frame (A8) is not answered: the app does not wait for it. */
    private void answer(byte[] f) {
        int key = f[0] & 0xff, n = history.size();
        String p = "00";
        if (key == 0xA8) return;
        if (key == 0xAA) p = hex(battery);
        if (key == 0xA0) p = "00" + hex(customCode) + hex(bleVersion);
        if (key == 0xA2) p = "00" + hex(steps & 0xff) + hex(steps >> 8);
        if (key == 0xA3) p = hex(n & 0xff) + hex(n >> 8) + "0000";
        if (key == 0xA4) {
            p = "";
            Calendar c = Calendar.getInstance();
            for (int i = (f[2] & 0xff) | (f[3] & 0xff) << 8, end = Math.min(n, i + (f[4] & 0xff)); i < end; i++) {
                long[] r = history.get(i);
                c.setTimeInMillis(r[0]);
                int v = (int) r[2] << 13 | c.get(Calendar.DAY_OF_WEEK) << 10 | (int) Math.min(r[1], 1023);
                p += hex(c.get(Calendar.HOUR_OF_DAY)) + hex(c.get(Calendar.MINUTE)) + hex(v & 0xff) + hex(v >> 8);
            }
        }
        if (key == 0xA9) {
            history.clear();
            steps = 0;
        }
        int sum = 0;
        for (byte b : bytes(p)) sum ^= b & 0xff;
        send(hex(key ^ 0x20) + hex(p.length() / 2) + p + hex(sum));
    }

    private static String hex(int b) {
        return String.format("%02X", b);
    }

    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}

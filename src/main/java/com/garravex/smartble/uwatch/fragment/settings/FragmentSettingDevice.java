/*
 * Device settings screen that shows the stored bonded band, scans for BLE devices through the
 * BleService singleton, and lists scan results delivered by broadcast. Tapping a result stops
 * scanning. If that address is already connected, it only shows a toast; if a different bond is
 * stored, it asks before replacing it; otherwise it goes straight to the connect dialog. The
 * connect dialog stores the new bond, clears tb_record when the address changed, and connects.
 * Tapping the pair panel or state icon offers to remove the bond. The receiver, registered between
 * onStart and onStop, updates the list and the connection state, and the Bluetooth-enable and
 * location-settings results return through onActivityResult codes 101 and 100.
 */
package com.garravex.smartble.uwatch.fragment.settings;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravex.smartble.blelibrary.Actions;
import com.garravex.smartble.blelibrary.BleDevice;
import com.garravex.smartble.blelibrary.BleService;
import com.garravex.smartble.common.dao.IPersistentBleDao;
import com.garravex.smartble.common.dao.impl.DatabaseHelper;
import com.garravex.smartble.common.dao.impl.PersistentBleDao;
import com.garravex.smartble.common.entity.PersistentBle;
import com.garravex.smartble.common.entity.Record;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.adapter.DeviceSettingAdapter;
import com.garravex.smartble.uwatch.base.SmartBleBaseFragment;
import com.garravex.smartble.uwatch.utils.AndroidUtils;
import com.garravex.smartble.uwatch.utils.L;
import com.garravex.smartble.uwatch.utils.T;

import java.util.ArrayList;
import java.util.List;

/**
 * @description:设置-设备信息界面
 */
public class FragmentSettingDevice extends SmartBleBaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private View mRootView;
    private ImageView imageBack;
    private ImageView imageState;
    private Button btnScan;
    private TextView textBandTitle;
    /**
     * Backing list shared with DeviceSettingAdapter. It is cleared in place before each scan and
     * appended to by the receiver, and every change is followed by notifyDataSetChanged.
     */
    private List<BleDevice> bleDevices = new ArrayList<>();

    private Context mContext;

    private DeviceSettingAdapter mScanAdapter;
    private LocationManager lm;
    private LinearLayout pairLayout;
    private TextView txtPairName;
    private TextView txtPairAddr;
    private ListView lstDevice;
    private IPersistentBleDao bleDao;
    private TextView textFindDevice;
    private ImageView imageAnimState;
    private Dialog connectDialog;
    private AnimationDrawable connectionAnim;
    /**
     * Set from each result of request 101: true on any result other than RESULT_OK, and false
     * again after an RESULT_OK.
     */
    private boolean btDeclined;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, the DAO and the LocationManager are created only on the first call. The retained
        // root view is returned on later calls.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_setting_device, container, false);
            mContext = getInstance();
            bleDao = new PersistentBleDao(mContext, PersistentBle.class);
            lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            setupViews();
        }
        return mRootView;
    }

    private void setupViews() {
        imageBack = (ImageView) mRootView.findViewById(R.id.imageBack);
        imageBack.setOnClickListener(this);
        ((TextView) mRootView.findViewById(R.id.textTitle)).setText(R.string.device);

        imageState = (ImageView) mRootView.findViewById(R.id.imageState);
        imageState.setOnClickListener(this);
        btnScan = (Button) mRootView.findViewById(R.id.buttonScan);
        btnScan.setText(R.string.scan);
        btnScan.setOnClickListener(this);
        pairLayout = (LinearLayout) mRootView.findViewById(R.id.pairInfo);
        pairLayout.setOnClickListener(this);
        txtPairName = (TextView) mRootView.findViewById(R.id.pairNameText);
        txtPairAddr = (TextView) mRootView.findViewById(R.id.pairAddrText);
        textBandTitle = (TextView) mRootView.findViewById(R.id.textBandTitle);
        textBandTitle.setText(R.string.scan_tip_band);
        textFindDevice = (TextView) mRootView.findViewById(R.id.textFindDevice);
        textFindDevice.setText(R.string.scan_find_device);
        lstDevice = (ListView) mRootView.findViewById(R.id.deviceList);
        lstDevice.setOnItemClickListener(this);
        mScanAdapter = new DeviceSettingAdapter(mContext, bleDevices);
        lstDevice.setAdapter(mScanAdapter);
        mScanAdapter.notifyDataSetChanged();
        // The pair panel reflects the stored bond, not the live link. The state icon switches to
        // connected only if the service reports a connection.
        PersistentBle persistentBle = getApp().getPersistentBle();
        if (persistentBle != null) {
            pairLayout.setVisibility(View.VISIBLE);
            imageState.setVisibility(View.VISIBLE);
            textBandTitle.setVisibility(View.GONE);
            txtPairName.setText(persistentBle.getName());
            txtPairAddr.setText(persistentBle.getAddress());
        } else {
            pairLayout.setVisibility(View.GONE);
            imageState.setVisibility(View.GONE);
            textBandTitle.setVisibility(View.VISIBLE);
        }
        boolean connected = BleService.getInstance().isConnect();
        if (connected) {
            imageState.setImageResource(R.drawable.ic_state_connected);
        }
        // This location check runs once here, when the view is first built, and again before each
        // press of the scan button.
        if ((Build.VERSION.SDK_INT >= 23) && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            T.show(getActivity(), R.string.bt_location_tip);
            dialogLocation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Actions.ACTION_GATT_CONNECTED);
        filter.addAction(Actions.ACTION_GATT_DISCONNECTED);
        filter.addAction(Actions.ACTION_SCAN_FINISHED);
        filter.addAction(Actions.ACTION_BLUETOOTH_DEVICE);
        // Registered on every onStart and unregistered in onStop. The catch there covers an
        // unregister with no matching register.
        getInstance().registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With Bluetooth off, the scan waits for request 101's result in onActivityResult; once
        // the user has declined it, only the scan button asks again.
        // Otherwise the list is cleared and a fresh scan starts.
        if (!checkBT(mContext)) {
            if (!btDeclined) {
                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enabler, 101);
            }
        } else {
            bleDevices.clear();
            mScanAdapter.notifyDataSetChanged();
            BleService.getInstance().scanLeDevice(true);
            // The label stays on the scanning text until ACTION_SCAN_FINISHED restores it.
            btnScan.setText(mContext.getString(R.string.scan_now));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops scanning while the screen is hidden. onResume starts a fresh scan when Bluetooth
        // is on.
        BleService.getInstance().scanLeDevice(false);
        try {
            getInstance().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final BleDevice device = (BleDevice) parent.getItemAtPosition(position);
        BleService.getInstance().scanLeDevice(false);
        String addr = device.getAddress();
        // An already connected band with the same address only shows a toast. Scanning has already
        // been stopped at this point and stays stopped.
        if (getApp().getBleDevice() != null) {
            String oldAddress = getApp().getBleDevice().getAddress();
            if (BleService.getInstance().isConnect() && oldAddress.equals(addr)) {
                T.show(mContext, R.string.state_connected);
                return;
            }
        }
        PersistentBle persistentBle = getApp().getPersistentBle();
        // A stored bond with a different address needs confirmation first. Having no bond, or
        // tapping the bonded address while it is not connected, goes straight to connecting.
        if (persistentBle != null && !persistentBle.getAddress().equals(addr)) {
            changeDeviceDialog(device);
        } else {
            dialogConnect(device);
        }
    }

    /**
     * OK dismisses and then connects to the tapped device. Cancel only dismisses, and scanning
     * stays stopped.
     */
    private void changeDeviceDialog(final BleDevice device) {
        final Dialog mDialog = new Dialog(mContext, R.style.transpearentDialog);
        mDialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = getInstance().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_base, null);
        ((TextView) view.findViewById(R.id.textTitle)).setText(R.string.settings_device_change);
        ((TextView) view.findViewById(R.id.textMsg)).setText(getString(R.string.scan_tip_change_bond));
        mDialog.setContentView(view);

        view.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                dialogConnect(device);
            }
        });
        view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        mDialog.show();
    }

    /**
     * OK runs the two statements AndroidUtils builds for tb_record, then deletes the stored bond
     * and clears it from the app. If a device is set, OK also disconnects, turns reconnect off and
     * clears the device. A database exception is only printed, and the bond is still removed and
     * the pair panel hidden.
     */
    private void cancelBondDialog() {
        final Dialog mDialog = new Dialog(mContext, R.style.transpearentDialog);
        mDialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = getInstance().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_base, null);
        ((TextView) view.findViewById(R.id.textTitle)).setText(R.string.tips);
        ((TextView) view.findViewById(R.id.textMsg)).setText(mContext.getString(R.string.scan_tip_remove));
        mDialog.setContentView(view);
        view.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DatabaseHelper.getInstance(mContext).getDao(Record.class).executeRaw(AndroidUtils.sqlClearTable("tb_record"));
                    DatabaseHelper.getInstance(mContext).getDao(Record.class).executeRaw(AndroidUtils.sqlSeqTable("tb_record"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bleDao.deleteBle(getApp().getPersistentBle());
                getApp().setPersistentBle(null);
                if (getApp().getBleDevice() != null) {
                    BleService.getInstance().disconnect();
                    getApp().setReconnect(false);
                    getApp().setBleDevice(null);
                }
                pairLayout.setVisibility(View.GONE);
                imageState.setVisibility(View.GONE);
                textBandTitle.setVisibility(View.VISIBLE);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        mDialog.show();
    }

    private void dialogConnect(BleDevice bleDevice) {
        // Only one connect dialog is kept. Any showing one is dismissed, and the field is
        // reassigned so that the cancel button and the receiver act on the newest dialog.
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
        connectDialog = new Dialog(mContext, R.style.transpearentDialog);
        connectDialog.setCanceledOnTouchOutside(false);
        LayoutInflater mInflater = getInstance().getLayoutInflater();
        View layout = mInflater.inflate(R.layout.dialog_connect, null);
        connectDialog.setContentView(layout);
        imageAnimState = (ImageView) layout.findViewById(R.id.imageAnimState);
        imageAnimState.setBackgroundResource(R.drawable.anim_connect);
        // The animation is the view's background drawable. It is stopped by Cancel or when
        // ACTION_GATT_CONNECTED arrives.
        connectionAnim = (AnimationDrawable) imageAnimState.getBackground();
        connectionAnim.start();
        layout.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connectDialog != null) {
                    // Cancel disconnects but leaves the bond already saved below in place.
                    BleService.getInstance().disconnect();
                    connectDialog.dismiss();
                    if (connectionAnim != null) {
                        connectionAnim.stop();
                    }
                }
            }
        });
        connectDialog.show();
        try {
            PersistentBle persistentBle = getApp().getPersistentBle();
            // Replacing a bond deletes the old row and empties tb_record before the new bond is
            // saved.
            if (persistentBle != null && !persistentBle.getAddress().equals(bleDevice.getAddress())) {
                L.e("新绑定的手环，先删除ble数据再保存新手环，同时清空tb_record.");
                bleDao.deleteBle(persistentBle);
                DatabaseHelper.getInstance(mContext).getDao(Record.class).executeRaw(AndroidUtils.sqlClearTable("tb_record"));
                DatabaseHelper.getInstance(mContext).getDao(Record.class).executeRaw(AndroidUtils.sqlSeqTable("tb_record"));
            }
            // A new bond is saved only for a new address; with the same address the stored bond
            // stays. Any database exception skips the save, and connect below then uses whatever
            // bond is still set.
            if (persistentBle == null || !persistentBle.getAddress().equals(bleDevice.getAddress())) {
                PersistentBle ble = new PersistentBle(bleDevice.getName(), bleDevice.getAddress(), 0);
                bleDao.createBle(ble);
                getApp().setPersistentBle(ble);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reconnect is turned off and any current link dropped before connecting. connect is given
        // the app's stored bond, which is the new one after a successful save, not the tapped
        // device itself.
        getApp().setReconnect(false);
        BleService.getInstance().disconnect();
        BleService.getInstance().connect(getApp().getPersistentBle());
    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.imageBack:
                getFragmentManager().popBackStack();
                break;
            case R.id.imageState:
            case R.id.pairInfo:
                if (getApp().getPersistentBle() != null) {
                    cancelBondDialog();
                }
                break;
            case R.id.buttonScan:
                // The location check comes first and returns early. Then Bluetooth is requested if
                // it is off. A scan starts only if none is running, so a press during a scan does
                // nothing.
                if ((Build.VERSION.SDK_INT >= 23) && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    T.show(getActivity(), R.string.bt_location_tip);
                    dialogLocation();
                    return;
                }
                if (!checkBT(mContext)) {
                    Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enabler, 101);
                } else if (!BleService.getInstance().isScanning()) {
                    // Reconnect is turned off before a manual scan.
                    getApp().setReconnect(false);
                    bleDevices.clear();
                    mScanAdapter.notifyDataSetChanged();
                    BleService.getInstance().scanLeDevice(true);
                    btnScan.setText(mContext.getString(R.string.scan_now));
                }
                break;
        }
    }

    /**
     * OK opens the system location settings under request 100. The result only triggers a toast if
     * GPS is still off.
     */
    private void dialogLocation() {
        final Dialog dialog = new Dialog(getActivity(), R.style.transpearentDialog);
        dialog.setCanceledOnTouchOutside(false);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_base, null);
        ((TextView) view.findViewById(R.id.textTitle)).setText(R.string.tips);
        ((TextView) view.findViewById(R.id.textMsg)).setText(R.string.bt_location_tip);
        Button buttonOk = (Button) view.findViewById(R.id.buttonOk);
        buttonOk.setText(R.string.settings);
        dialog.setContentView(view);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 100);
            }
        });
        view.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Actions.ACTION_BLUETOOTH_DEVICE.equals(action)) {
                String name = intent.getStringExtra("name");
                int brand = intent.getIntExtra("bleSDK", 0);
                String address = intent.getStringExtra("address");
                // Defaults to 0x7F when the extra is absent.
                int rssi = intent.getIntExtra("rssi", 0x7F);
                List<BluetoothDevice> btDeviceList = intent.getParcelableArrayListExtra("device");
                // The broadcast must carry a non-empty "device" list, and only its first entry is
                // used. The name and address extras are only logged.
                BluetoothDevice btDevice = btDeviceList.get(0);
                L.i("name: " + name + ", address: " + address + ";rssi:" + rssi + ";bleSDK:" + brand);
                BleDevice bleDevice = new BleDevice(btDevice, brand, rssi);
                bleDevices.add(bleDevice);
                mScanAdapter.notifyDataSetChanged();
            } else if (Actions.ACTION_GATT_CONNECTED.equals(action)) {
                // The connected image is set just before dismissing. The dialog is handled only if
                // it is still showing.
                if (connectDialog != null && connectDialog.isShowing()) {
                    imageAnimState.setImageResource(R.drawable.amin_connected);
                    if (connectionAnim != null) {
                        connectionAnim.stop();
                    }
                    connectDialog.dismiss();
                }
                // The panel is filled from the app's current BleDevice rather than the stored
                // bond, and only while the service reports a connection.
                BleDevice bleDevice = getApp().getBleDevice();
                if (bleDevice != null) {
                    boolean connect = BleService.getInstance().isConnect();
                    if (connect) {
                        imageState.setImageResource(R.drawable.ic_state_connected);
                        pairLayout.setVisibility(View.VISIBLE);
                        imageState.setVisibility(View.VISIBLE);
                        textBandTitle.setVisibility(View.GONE);
                        txtPairName.setText(bleDevice.getName());
                        txtPairAddr.setText(bleDevice.getAddress());
                    }
                }
            } else if (Actions.ACTION_GATT_DISCONNECTED.equals(action)) {
                // A disconnect only swaps the icon. The pair panel and its text stay as they are.
                imageState.setImageResource(R.drawable.ic_state_disconnect);
            } else if (Actions.ACTION_SCAN_FINISHED.equals(action)) {
                btnScan.setText(mContext.getString(R.string.scan));
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The location result only triggers a toast if GPS is still off. Nothing is retried.
        if (requestCode == 100) {
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                T.show(getActivity(), R.string.no_open_location);
            }
        } else if (requestCode == 101) {
            btDeclined = getActivity().RESULT_OK != resultCode;
            // Bluetooth enabled: this starts the same fresh scan that onResume starts.
            if (getActivity().RESULT_OK == resultCode) {
                bleDevices.clear();
                mScanAdapter.notifyDataSetChanged();
                BleService.getInstance().scanLeDevice(true);
                btnScan.setText(mContext.getString(R.string.scan_now));
            }
        }
    }
}

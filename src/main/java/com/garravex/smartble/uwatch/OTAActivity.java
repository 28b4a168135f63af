/*
 * Runs a firmware update on the connected watch through the SUOTA library's manager. Setup
 * registers a receiver for three broadcast actions, connects to the selected device in a
 * background task that publishes the GATT into BluetoothGattSingleton, and shows a wait dialog.
 * initMainScreen then queues device-information characteristics, stores the memory-info
 * characteristic and calls startUpdateFirm, which sets up a fresh manager with the image file and
 * broadcasts the first step. From then on the receiver drives the update by handing each
 * BluetoothGattUpdate broadcast to processStep and showing ProgressUpdate percentages. Every path
 * reads the shared bluetoothManager field, so the steps after startUpdateFirm run on the
 * replacement manager.
 */
package com.garravex.smartble.uwatch;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dialog.suota.async.DeviceConnectTask;
import com.dialog.suota.bluetooth.BluetoothGattSingleton;
import com.dialog.suota.bluetooth.BluetoothManager;
import com.dialog.suota.bluetooth.SuotaManager;
import com.dialog.suota.data.Statics;
import com.dialog.suota.data.SuotaFile;
import com.garravex.smartble.uwatch.base.SmartBleBaseActivity;
import com.garravex.smartble.uwatch.utils.L;
import com.garravex.smartble.uwatch.utils.T;

import java.io.IOException;

public class OTAActivity extends SmartBleBaseActivity {
    private ImageView imageBack;
    private Button btnUpdate;

    /**
     * Registered without a handler, so onReceive runs on the main thread and may update the
     * progress views directly.
     */
    private BluetoothGattReceiver receiver = new BluetoothGattReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            String action = intent.getAction();
            // These action strings must match the ones added to the IntentFilter in initViews, or
            // the broadcast never arrives here.
            if ("BluetoothGattUpdate".equals(action)) {
                // Uses the manager held in the field at this moment, which after startUpdateFirm
                // is the replacement one.
                bluetoothManager.processStep(intent);
            } else if ("ProgressUpdate".equals(action)) {
                // The extra key is read as spelled; a missing extra gives 0. Example: 42 sets the
                // bar to 42 and the text to "42%".
                int progress = intent.getIntExtra("progess", 0);
                progressBar.setProgress(progress);
                progressText.setText(progress + "%");
                L.e(progress + "%");
            } else if ("ConnectionState".equals(action)) {
                // A missing state is treated as a disconnect.
                int state = intent.getIntExtra("state", BluetoothGatt.STATE_DISCONNECTED);
                connectionStateChanged(state);
            }
        }

    };
    private DeviceConnectTask connectTask;

    public BluetoothManager bluetoothManager;
    public TextView progressText;
    public ProgressBar progressBar;
    private ProgressDialog initDialog;
    private String fileName;
    /**
     * Static handle so other code can reach the running screen through getInstance; onDestroy
     * clears it.
     */
    static OTAActivity instance;

    @Override
    protected void initVariables() {
        instance = this;
        // initViews calls setFileName and setDevice on this manager, so it must exist before
        // initViews runs.
        bluetoothManager = new SuotaManager(this, getApp());
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ota);
        // Keeps the full path; startUpdateFirm later passes only its last segment to the manager.
        fileName = getApp().getOtaFilePath();
        bluetoothManager.setFileName(fileName);
        imageBack = (ImageView) findViewById(R.id.imageBack);
        imageBack.setOnClickListener(this);
        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(this);
        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText(R.string.update_firm);
        Statics.fileDirectoriesCreated(this);

        SuotaFile.createFileDirectories(this);
        Statics.setFileDirectoriesCreated(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("BluetoothGattUpdate");
        filter.addAction("ProgressUpdate");
        filter.addAction("ConnectionState");
        // Unregistered in onDestroy.
        registerReceiver(receiver, filter);

        // The connect task reads the device back from the manager, so it must be set first.
        bluetoothManager.setDevice(getApp().getBleDevice().getDevice());

        // onProgressUpdate receives the GATT the task publishes; storing it in the singleton is
        // what lets initMainScreen and connectionStateChanged reach it.
        connectTask = new DeviceConnectTask(this, bluetoothManager.getDevice()) {
            @Override
            protected void onProgressUpdate(BluetoothGatt... values) {

                BluetoothGattSingleton.setGatt(values[0]);
            }
        };
        connectTask.execute();
        initDialog = new ProgressDialog(this);
        initDialog.setMessage(getString(R.string.update_init));
        initDialog.setCanceledOnTouchOutside(false);
        // Cancelling the dialog with back leaves the screen; touches outside it are ignored.
        initDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                finish();
            }
        });
        initDialog.show();
        imageBack = (ImageView) findViewById(R.id.imageBack);
        imageBack.setOnClickListener(this);
        progressText = (TextView) findViewById(R.id.progressText);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

    }

    /**
     * Swaps in a new manager that keeps only the device, loads the image and starts the step
     * sequence.
     */
    private void startUpdateFirm() {
        BluetoothDevice device = bluetoothManager.getDevice();
        bluetoothManager =  new SuotaManager(this, getApp());
        bluetoothManager.setDevice(device);
        // Example: "/sdcard/ota/fw.img" becomes "fw.img"; with no slash, lastIndexOf gives -1, so
        // the whole name is kept.
        bluetoothManager.setFileName(fileName.substring(fileName.lastIndexOf("/") + 1));
        L.e("OTA", "Clicked: " + fileName);
        try
        {
            // Loads by the full path, not the shortened name just set.
            bluetoothManager.setSuotaFile(SuotaFile.getByFileName(fileName));

            // Blocks of 16 * 15 = 240 bytes.
            bluetoothManager.getSuotaFile().setFileBlockSize(16 * 15);

            bluetoothManager.setMISO_GPIO(5);
            bluetoothManager.setMOSI_GPIO(6);
            bluetoothManager.setCS_GPIO(3);
            bluetoothManager.setSCK_GPIO(0);

            bluetoothManager.setImageBank(0);

            bluetoothManager.setMemoryType(3);


            // Received by this screen's own receiver, which passes it to processStep on the new
            // manager.
            Intent i = new Intent();
            i.setAction("BluetoothGattUpdate");
            i.putExtra("step", 1);
            sendBroadcast(i);
        }
        catch (IOException e)
        {
            // No step broadcast is sent on failure, so the update never starts and the screen
            // stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void widgetClick(View v) {
        // Both buttons close the screen.
        switch (v.getId()) {
            case R.id.imageBack:
                finish();
                break;
            case R.id.btnUpdate:
                finish();
                break;
        }
    }

    public static OTAActivity getInstance()
    {
        return instance;
    }

    protected void onDestroy()
    {
        L.e("OTA", "ondestroy");
        bluetoothManager.disconnect();

        try
        {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; that case is only logged.
            unregisterReceiver(receiver);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        // Leaves the handle alone if a newer screen has already replaced it.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        bluetoothManager.disconnect();
        finish();
    }

    /**
     * Needs the GATT published by the connect task. Scans every service for the four
     * device-information strings and the memory-info characteristic.
     */
    public void initMainScreen()
    {
        L.e("OTA", "initMainScreenItems");
        for (BluetoothGattService service : BluetoothGattSingleton.getGatt().getServices()) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {

                if (c.getUuid().equals(Statics.ORG_BLUETOOTH_CHARACTERISTIC_MANUFACTURER_NAME_STRING)) {
                    bluetoothManager.characteristicsQueue.add(c);
                } else if (c.getUuid().equals(Statics.ORG_BLUETOOTH_CHARACTERISTIC_MODEL_NUMBER_STRING)) {
                    bluetoothManager.characteristicsQueue.add(c);
                } else if (c.getUuid().equals(Statics.ORG_BLUETOOTH_CHARACTERISTIC_FIRMWARE_REVISION_STRING)) {
                    bluetoothManager.characteristicsQueue.add(c);
                } else if (c.getUuid().equals(Statics.ORG_BLUETOOTH_CHARACTERISTIC_SOFTWARE_REVISION_STRING)) {
                    bluetoothManager.characteristicsQueue.add(c);
                } else if (c.getUuid().equals(Statics.SPOTA_MEM_INFO_UUID)) {
                    BluetoothGattSingleton.setSpotaMemInfoCharacteristic(c);
                }
            }
        }

        // Starts reading the queue just filled, then closes the dialog and starts the update.
        bluetoothManager.readNextCharacteristic();
        if (initDialog.isShowing())
        {
            initDialog.dismiss();
        }

        startUpdateFirm();
    }
    /**
     * Only logs; a negative index is ignored.
     */
    public void setItemValue(int itemValueId, String result) {
        if (itemValueId >= 0)
        {
            Log.d("test", "index:" + itemValueId + ";value:" + result);
        }
    }

    @Override
    protected void loadData() {

    }

    /**
     * Only a disconnect is handled; other states do nothing.
     */
    private void connectionStateChanged(int bluetoothGattState) {
        if (bluetoothGattState == BluetoothGatt.STATE_DISCONNECTED) {

            T.show(OTAActivity.this, bluetoothManager.getDevice().getName() + " disconnected.");
            if (BluetoothGattSingleton.getGatt() != null) {
                BluetoothGattSingleton.getGatt().close();
            }

            // A disconnect after the manager reports finished or an error leaves the screen open;
            // any other disconnect closes it.
            if (!bluetoothManager.isFinished()
                    && !bluetoothManager.getError()) {

                finish();
            }
        }
    }
}

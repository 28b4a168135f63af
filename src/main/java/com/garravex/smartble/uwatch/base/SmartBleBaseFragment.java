/*
 * Base class for fragments hosted by MainActivity. onAttach stores the host in a static field, and
 * getUser, getApp and the firmware-version receiver all read it from there. The receiver is
 * registered in onStart and unregistered in onStop, so firmware broadcasts reach the fragment only
 * while it is started. onResume gives the root view focus and installs the back-key handler, which
 * either sends the user to the launcher or pops the fragment back stack. checkBT and
 * dialogLocation are helpers for checking Bluetooth and for asking the user to open location
 * settings.
 */
package com.garravex.smartble.uwatch.base;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garravex.smartble.blelibrary.Actions;
import com.garravex.smartble.common.dao.IUserDao;
import com.garravex.smartble.common.dao.impl.UserDao;
import com.garravex.smartble.common.entity.User;
import com.garravex.smartble.uwatch.App;
import com.garravex.smartble.uwatch.MainActivity;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.utils.GetHttpData;
import com.garravex.smartble.uwatch.utils.L;
import com.garravex.smartble.uwatch.utils.T;

public abstract class SmartBleBaseFragment extends Fragment implements View.OnClickListener {
    /**
     * One static reference shared by every fragment of this class, set to whichever host was
     * attached last. The cast in onAttach throws ClassCastException if the host is not a
     * MainActivity.
     */
    private static MainActivity instance;
    private Dialog locationDialog;
    /**
     * Acts only on ACTION_UP of the back key and returns true there, which consumes the event. All
     * other keys return false and go on to normal handling.
     */
    public View.OnKeyListener keyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean isBack = false;
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                isBack = true;
                // When the app reports it is on its home screen, back opens the device launcher in
                // a new task instead of leaving an empty back stack.
                if (SmartBleBaseFragment.this.getApp().isHome()) {
                    L.e("back to home");
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SmartBleBaseFragment.this.startActivity(home);
                } else {
                    L.e("back to pre");
                    SmartBleBaseFragment.this.getFragmentManager().popBackStack();
                }
            }
            L.e("keyListener:" + isBack);
            return isBack;
        }
    };
    /**
     * Shows the firmware version from the "extra" string in a toast, then passes it along with the
     * static host activity to GetHttpData.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (Actions.ACTION_FWVER.equals(intent.getAction())) {
                String fVer = intent.getStringExtra("extra");
                T.show(SmartBleBaseFragment.this.getActivity(), SmartBleBaseFragment.this.getString(R.string.version_firm) + ":" + fVer);
                GetHttpData.getInstance(SmartBleBaseFragment.this.getApp()).xUtils3_FirmVersion(SmartBleBaseFragment.instance, fVer);
            }
        }
    };
    private IUserDao userDao;

    public abstract void widgetClick(View view);

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Creates the DAO on first use with the static host as its context, then loads the user with
     * id 1. Query exceptions are printed, and a missing user yields a new empty User, so the
     * result is never null.
     */
    public User getUser() {
        User u = null;
        if (null == this.userDao) {
            this.userDao = new UserDao(getInstance(), User.class);
        }
        try {
            u = this.userDao.queryById(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (u == null) {
            return new User();
        }
        return u;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        instance = (MainActivity) activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onClick(View v) {
        widgetClick(v);
    }

    /**
     * Needs onAttach to have run, because getInstance returns null until then.
     */
    public App getApp() {
        return (App) getInstance().getApplication();
    }

    public void onStart() {
        super.onStart();
        // Must stay paired with unregisterReceiver in onStop. Unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        getActivity().registerReceiver(this.receiver, new IntentFilter(Actions.ACTION_FWVER));
    }

    public void onResume() {
        super.onResume();
        // The root view needs focus in touch mode to receive key events, so keyListener gets the
        // back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(this.keyListener);
    }

    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(this.receiver);
    }

    /**
     * Returns true only when an adapter exists, BLE is supported and Bluetooth is enabled. The
     * first two failures show a toast, but a disabled adapter returns false without any message.
     */
    public boolean checkBT(Context context) {
        BluetoothAdapter mBluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (mBluetoothAdapter == null) {
            T.show(context, R.string.bt_not_supported);
            return false;
        } else if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            T.show(context, R.string.bt_not_supported_ble);
            return false;
        } else if (mBluetoothAdapter.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    public void dialogLocation(Activity context) {
        // Returns early while a dialog is showing, so repeated calls don't stack dialogs.
        if (this.locationDialog != null && this.locationDialog.isShowing()) {
            return;
        }
        this.locationDialog = new Dialog(context, R.style.transpearentDialog);
        this.locationDialog.setCanceledOnTouchOutside(false);
        View dialogv = context.getLayoutInflater().inflate(R.layout.dialog_base, null);
        ((TextView) dialogv.findViewById(R.id.textTitle)).setText(R.string.tips);
        ((TextView) dialogv.findViewById(R.id.textMsg)).setText(R.string.bt_location_tip);
        Button buttonOk = (Button) dialogv.findViewById(R.id.buttonOk);
        buttonOk.setText(R.string.settings);
        this.locationDialog.setContentView(dialogv);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SmartBleBaseFragment.this.locationDialog != null) {
                    SmartBleBaseFragment.this.locationDialog.dismiss();
                }
                // Request code 100 delivers the result to this fragment's onActivityResult once
                // the user leaves location settings.
                SmartBleBaseFragment.this.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 100);
            }
        });
        dialogv.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SmartBleBaseFragment.this.locationDialog != null) {
                    SmartBleBaseFragment.this.locationDialog.dismiss();
                }
            }
        });
        this.locationDialog.show();
    }
}

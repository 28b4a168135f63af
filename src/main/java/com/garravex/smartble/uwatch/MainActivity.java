package com.garravex.smartble.uwatch;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.garravex.smartble.blelibrary.BleService;
import com.garravex.smartble.uwatch.fragment.home.FragmentHome;

/**
 * Hosts the screens as fragments, FragmentHome first, and keeps BleService bound.
 */
public class MainActivity extends Activity {
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // With Bluetooth off, FragmentHome asks to turn it on and initializes the service then.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // The adapter is null on a phone without Bluetooth.
            if (adapter != null && adapter.isEnabled()) {
                ((BleService.LocalBinder) service).getService().initialize();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores FragmentHome itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fl_content, new FragmentHome(), "FragmentHome").commit();
        }
        // BIND_AUTO_CREATE starts the service if needed, and the binding lasts until onDestroy
        // unbinds it.
        bindService(new Intent(this, BleService.class), connection, BIND_AUTO_CREATE);
    }

    /**
     * Puts the fragment in place of the current screen; back returns to the one before.
     */
    public void showFragment(Fragment fragment, String tag) {
        // The tag names both the fragment and its back stack entry.
        getFragmentManager().beginTransaction().replace(R.id.fl_content, fragment, tag).addToBackStack(tag).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(connection);
    }
}

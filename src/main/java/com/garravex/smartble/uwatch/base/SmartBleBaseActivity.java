/*
 * Adds each activity to AppManager on create and removes it on destroy. Records the last lifecycle
 * callback in activityState and sends every click to the subclass's widgetClick.
 */
package com.garravex.smartble.uwatch.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.garravex.smartble.uwatch.App;
import com.garravex.smartble.uwatch.AppManager;

public abstract class SmartBleBaseActivity extends BaseActivity implements View.OnClickListener {
    private static final int ACTIVITY_DESTROY = 3;
    private static final int ACTIVITY_PAUSE = 2;
    private static final int ACTIVITY_RESUME = 0;
    private static final int ACTIVITY_STOP = 1;
    /**
     * Holds one of the ACTIVITY_* constants. Before the first onResume it keeps the int default of
     * 0, which equals ACTIVITY_RESUME.
     */
    public int activityState;
    private App app;

    public abstract void widgetClick(View view);

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        this.app = (App) getApplication();
    }

    /**
     * Fetches the Application again if the field is still null, so it can be used before onCreate
     * has set it.
     */
    public App getApp() {
        if (null == this.app) {
            this.app = (App) getApplication();
        }
        return this.app;
    }

    protected void onResume() {
        super.onResume();
        this.activityState = ACTIVITY_RESUME;
    }

    protected void onStop() {
        super.onStop();
        this.activityState = ACTIVITY_STOP;
    }

    protected void onPause() {
        super.onPause();
        this.activityState = ACTIVITY_PAUSE;
    }

    public void onClick(View v) {
        widgetClick(v);
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onDestroy() {
        super.onDestroy();
        this.activityState = ACTIVITY_DESTROY;
        // Removes this activity from AppManager, pairing with the addActivity call in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        }
        return super.onKeyDown(keyCode, event);
    }
}

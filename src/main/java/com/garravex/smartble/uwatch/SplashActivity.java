package com.garravex.smartble.uwatch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.garravex.smartble.uwatch.base.SmartBleBaseActivity;
import com.garravex.smartble.uwatch.utils.L;

/**
 * Start screen that opens MainActivity after a fixed delay.
 */
public class SplashActivity extends SmartBleBaseActivity {
    private Handler handler;

    @Override
    protected void initVariables() {

        handler = new Handler();

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        L.e("Splash.activity.resume.");
        // Posted on every resume; onPause removes a pending launch, so leaving the splash before the
        // delay ends cancels it and coming back queues only one launch of MainActivity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();

            }
        }, 2000);
    }
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void loadData() {

    }
}

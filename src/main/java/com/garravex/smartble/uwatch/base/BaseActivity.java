package com.garravex.smartble.uwatch.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * An activity set up in three steps: its fields, its views, then its data.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields come first so the views can use them, and the data is loaded last, once the
        // views exist.
        initVariables();
        initViews(savedInstanceState);
        loadData();
    }

    protected abstract void initVariables();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void loadData();
}

package com.garravex.smartble.uwatch;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of the app's open activities.
 */
public class AppManager {
    /**
     * The single instance is created eagerly when the class loads.
     */
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        return instance;
    }

    /**
     * An activity stays referenced here until finishActivity takes it off the stack.
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Takes the activity off the stack and finishes it if it is not destroyed already.
     */
    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        // A destroyed activity is only taken off the stack and is not finished a second time.
        if (!activity.isDestroyed()) {
            activity.finish();
        }
    }
}

package com.garravex.smartble.uwatch;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app as each test's fresh process starts it: the static singletons of the last test are gone before
 * App.onCreate, and the screens that Host started are closed after the test (their timers stop with them).
 */
public class TestApp extends App implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        try {
            // Runs before super.onCreate, so App.onCreate builds its singletons anew, not on top
            // of the last test's.
            Host.reset();
        } catch (Exception e) {
            // onCreate cannot throw checked exceptions, so a failed reset aborts the test run
            // here.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // Closing the screens stops their timers, which would otherwise post into the next test.
        Host.stop();
    }
}

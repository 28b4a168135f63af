package com.garravex.smartble.uwatch;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garravex.smartble.blelibrary.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app, as Android does it: a phone with Bluetooth LE switched on, the
 * bound service created when MainActivity binds it, SplashActivity launched and its 2 s passed.
 */
public class Host {
    /** Singletons that outlive one Robolectric test's application in the shared JVM. */
    private static final String[] SINGLETONS = {"com.garravex.smartble.common.dao.impl.DatabaseHelper", "com.garravex.smartble.uwatch.utils.SPUtil",
            "com.garravex.smartble.uwatch.utils.GetHttpData", "com.garravex.smartble.blelibrary.BleCallBackHandler",
            "com.garravex.smartble.blelibrary.BleService", "com.garravex.smartble.uwatch.utils.AMapUtils",
            "com.garravex.smartble.uwatch.labs.location.GPSLocationManager"};
    /**
     * Kept in start order: splash, then main. stop() closes them and controller() takes the last.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    public static MainActivity start() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Set before any screen is created, so the app finds Bluetooth LE when it starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        BleService service = Robolectric.setupService(BleService.class);
        // Binds of BleService get this instance's binder; without this the bind would not connect.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), service.onBind(new Intent()));
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        started.add(splash);
        // Moves the main clock exactly 2 s, past the splash delay, so it has started MainActivity.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // Built from the intent the splash recorded; null if the splash has not started it yet.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash.get()).getNextStartedActivity()).setup();
        started.add(main);
        ShadowLooper.idleMainLooper();
        return main.get();
    }

    /** The controller of MainActivity as start() opened it, for a test that pauses and resumes it. */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> controller() {
        // Throws if start() has not run since the last stop(). The cast holds because start() adds
        // MainActivity last.
        return (ActivityController<MainActivity>) started.get(started.size() - 1);
    }

    /** Closes the screens that start() opened, as the process ends. */
    public static void stop() {
        for (ActivityController<?> c : started) {
            try {
                // A screen a test already destroyed throws here; that is ignored so the rest still
                // close.
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed by the test
            }
        }
        // Cleared, so the next start() neither closes these again nor hands them to controller().
        started.clear();
    }

    /** Clears the app's static singletons, so each test starts from a fresh install (TestApp calls it). */
    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                // Only static fields whose type is the class itself, the held instance; other
                // statics stay.
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType().getName().equals(name)) {
                    f.setAccessible(true);
                    // Nulled, so the next getInstance() builds a new instance on the current App.
                    f.set(null, null);
                }
            }
        }
    }

    /** A private field's value, for views that only draw what they are given. */
    public static Object field(Object o, String name) throws Exception {
        // Looks only in the runtime class, so a field declared in a superclass throws
        // NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Only TextViews on screen count, each ending in '\n', so expected strings end with "\n".
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('\n');
        // Depth first, in child order, so the text follows the on-screen order of rows.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    public static void screenshot(android.app.Activity activity, String file) throws Exception {
        View v = activity.getWindow().getDecorView();
        // Fixed 480 x 800 layout, so screenshots are the same size on every run.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality 100 is ignored by the encoder.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

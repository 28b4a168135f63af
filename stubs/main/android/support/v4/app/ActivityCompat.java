package android.support.v4.app;

import android.app.Activity;

/** Stand-in for the support library's ActivityCompat: hands on to the framework's Activity. */
public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Needs API 23 here, unlike ActivityCompat.
        activity.requestPermissions(permissions, requestCode);
    }
}

package android.support.v4.view;

import android.view.View;

/** Stand-in for the support library's ViewCompat (used by hellocharts): hands on to the framework's View. */
public class ViewCompat {

    public static void postInvalidateOnAnimation(View view) {
        // Needs API 16 here, unlike ViewCompat.
        view.postInvalidateOnAnimation();
    }
}

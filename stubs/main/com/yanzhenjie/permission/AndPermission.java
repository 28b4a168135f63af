/*
 * Checks and requests go straight to the framework; results reach a listener only when the caller
 * passes them to onRequestPermissionsResult.
 */
package com.yanzhenjie.permission;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AndPermission: hands on to the framework's permission check and request. */
public class AndPermission {

    public static boolean hasPermission(Context context, String permission) {
        // checkSelfPermission is called on every SDK level, unlike AndPermission, which returns
        // true below Android 6.0.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static Request with(Fragment fragment) {
        return new Request(fragment);
    }

    /** Calls onSucceed when every permission was granted, else onFailed (also for a cancelled request). */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        if (denied.isEmpty() && !granted.isEmpty()) listener.onSucceed(requestCode, granted);
        else listener.onFailed(requestCode, denied);
    }

    public static class Request {
        private final Fragment fragment;
        private int requestCode;
        private String[] permissions;

        Request(Fragment fragment) {
            this.fragment = fragment;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void send() {
            fragment.requestPermissions(permissions, requestCode);
        }
    }
}

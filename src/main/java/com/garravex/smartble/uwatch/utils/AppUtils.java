package com.garravex.smartble.uwatch.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Facts about the app on this phone: version, language, and whether its notification listener or
 * accessibility service is switched on.
 */
public class AppUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The result is empty when the package info cannot be found.
            return "";
        }
    }

    public static boolean isZh(Context context) {
        // Only the language is compared, so any zh locale counts, whatever its country.
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static boolean isNotificationMonitorEnabled(Context context) {
        // This secure setting has no public constant, so it is named by its key.
        return enabledIn(context, "enabled_notification_listeners");
    }

    public static boolean isAccessibilitySettingsOn(Context context) {
        return enabledIn(context, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
    }

    // The setting lists enabled components as "package/class" separated by ':'.
    private static boolean enabledIn(Context context, String setting) {
        // The value is null when nothing is enabled.
        String flat = Settings.Secure.getString(context.getContentResolver(), setting);
        // Any component of this package matches, not one particular class.
        return flat != null && flat.contains(context.getPackageName() + "/");
    }
}

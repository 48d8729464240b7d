/*
 * Checks whether the app may post notifications, and opens the system settings page where the user
 * can switch them on.
 */
package com.solrenor.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

public class Util {

    /**
     * Whether the app may show notifications.
     */
    public static boolean isPermissionOpen(Context context) {
        // A null context gives false without reaching the notification manager.
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the system page where the app's notifications are switched on.
     */
    public static void openPermissionSetting(Activity activity) {
        Intent intent;
        // From API 26 (Android 8.0) the notification settings screen exists and takes the package
        // name as an extra. Older versions open the app's details screen instead, addressed by a
        // "package:" URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }
}

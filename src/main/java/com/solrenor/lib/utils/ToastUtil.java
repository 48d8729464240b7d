/*
 * Shows short or long toasts from a string or a string resource, with one toast on screen at a
 * time: each call cancels the one still showing before making the next.
 */
package com.solrenor.lib.utils;

import android.widget.Toast;

import com.solrenor.lib.BackgroundTasks;
import com.solrenor.lib.FUIKit;

public class ToastUtil {

    /**
     * The latest toast; read and replaced only inside the runnable posted by show.
     */
    private static Toast toast;

    public static void toastShortMessage(int resId) {
        show(FUIKit.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void toastShortMessage(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void toastLongMessage(int resId) {
        show(FUIKit.getString(resId), Toast.LENGTH_LONG);
    }

    public static void toastLongMessage(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private static void show(String message, int duration) {
        // Both the cancel and the new toast run in the runnable handed to runOnUiThread.
        BackgroundTasks.getInstance().runOnUiThread(() -> {
            if (toast != null) {
                toast.cancel();
            }
            // A null message becomes empty text.
            toast = Toast.makeText(FUIKit.getApplicationContext(), message == null ? "" : message, duration);
            toast.show();
        });
    }
}

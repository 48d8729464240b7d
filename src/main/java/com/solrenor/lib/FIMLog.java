/*
 * Wraps Android's Log so every tag gets the same prefix, and a null message prints as the text
 * null.
 */
package com.solrenor.lib;

import android.util.Log;

public class FIMLog {

    private static final String PREFIX = "FIM-";

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }
}

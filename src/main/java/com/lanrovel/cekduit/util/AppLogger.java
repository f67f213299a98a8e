package com.lanrovel.cekduit.util;

import android.util.Log;

/**
 * Writes the app's messages to the Android log under one tag.
 */
public class AppLogger {
    private static final String TAG = "CekDuit";

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void debug(String message, Throwable throwable) {
        Log.d(TAG, String.valueOf(message), throwable);
    }
}

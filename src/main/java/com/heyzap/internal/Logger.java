/*
 * Wraps android.util.Log with static calls under one shared tag; trace logs a throwable's stack
 * trace at warning level.
 */
package com.heyzap.internal;

import android.util.Log;

public class Logger {
    private static final String TAG = "Heyzap";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void trace(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}

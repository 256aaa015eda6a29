/*
 * Writes developer-facing warnings to the Android log under their own tag, so they can be filtered
 * apart from internal logs.
 */
package com.heyzap.internal;

import android.util.Log;

/**
 * Messages meant for the app's developer, such as a missing manifest entry.
 */
public class DevLogger {
    private static final String TAG = "HeyzapDev";

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}

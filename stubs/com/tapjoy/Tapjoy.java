// Stand-in for Tapjoy's library, which is not served: it asks no server. It connects where the
// app may use the internet, and its placements fill while connected (see TJPlacement).
package com.tapjoy;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Hashtable;
import java.util.UUID;

public class Tapjoy {
    static final String TAG = "Tapjoy";

    /**
     * Only tests set this: false makes every request come back without content.
     */
    public static volatile boolean fillRequests = true;

    private static volatile boolean connected;
    private static volatile String userToken;
    static volatile TJVideoListener videoListener;

    public static void connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, TJConnectListener listener) {
        Log.d(TAG, "connect " + sdkKey + " flags=" + connectFlags);
        // Connection rests only on the INTERNET permission, and the listener is called before
        // connect returns, unlike Tapjoy's real connect, which completes asynchronously after a
        // server handshake.
        connected = context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
        if (connected) {
            userToken = UUID.randomUUID().toString();
            listener.onConnectSuccess();
        } else {
            userToken = null;
            listener.onConnectFailure();
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    public static String getVersion() {
        return "12.11.0";
    }

    public static String getUserToken() {
        return userToken;
    }

    public static void setActivity(Activity activity) {
        Log.d(TAG, "activity " + activity);
    }

    public static void setDebugEnabled(boolean enabled) {
        Log.d(TAG, "debug " + enabled);
    }

    public static void setUserConsent(String consent) {
        Log.d(TAG, "user consent " + consent);
    }

    public static void setVideoListener(TJVideoListener listener) {
        videoListener = listener;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }
}

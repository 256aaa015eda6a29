/*
 * Provides static checks for a native-only start flag, granted permissions, declared activities,
 * class presence and dotted version order.
 */
package com.heyzap.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.heyzap.sdk.ads.HeyzapAds;

public class Utils {
    public static boolean isNativeOnly(HeyzapAds.AdsConfig adsConfig) {
        // A null config has no flags. Otherwise only the NATIVE_ADS_ONLY bit is tested, so other
        // bits set alongside it don't matter.
        return adsConfig != null && (adsConfig.flags & HeyzapAds.NATIVE_ADS_ONLY) != 0;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Checks the calling app's own package name, so the result reflects this app's grants.
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the app's manifest declares the activity.
     */
    public static boolean hasActivity(Context context, String className) {
        try {
            // getActivityInfo throws NameNotFoundException when the manifest lacks the entry; its
            // return value is not used.
            context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean classExists(String className) {
        try {
            // Class.forName loads and initializes the class when it is found.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Compares dotted version numbers part by part; a missing part counts as 0.
     */
    public static boolean isVersionAtLeast(String version, String minimum) {
        String[] parts = version.split("\\.");
        String[] minimumParts = minimum.split("\\.");
        // Loops to the longer part count and treats the shorter side's missing parts as 0. For
        // example, "11.12" against "11.12.2" compares 0 with 2 at index 2 and returns false. Parts
        // are parsed as integers, so "11.12.10" beats "11.12.2" because 10 > 2. A non-numeric part
        // makes parseInt throw NumberFormatException.
        for (int i = 0; i < Math.max(parts.length, minimumParts.length); i++) {
            int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int minimumPart = i < minimumParts.length ? Integer.parseInt(minimumParts[i]) : 0;
            if (part != minimumPart) {
                return part > minimumPart;
            }
        }
        // When all parts match, including padded zeros, the result is true, so "1.0" against "1"
        // passes.
        return true;
    }
}

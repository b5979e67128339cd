package com.welbelio;

import android.content.Context;

import com.amap.location.support.header.HeaderConfig;

/**
 * What the client layer's statistics know of the app.
 */
public final class DeviceUtil {

    /** The statistics implementation in use; StatsManager.ensureInitialized installs DefaultStats when none is. */
    public static DefaultStats statsClient;

    /** The app key the library was given. */
    public static String getAppKey(Context context) {
        // The context is not read; the key is the one HeaderConfig holds for the whole process.
        return HeaderConfig.getAppKey();
    }

    /** Follows the SDK's package name in a report's "product": the app's package name. */
    public static String getProductSuffix(Context context) {
        // Throws NullPointerException for a null context.
        return context.getPackageName();
    }
}

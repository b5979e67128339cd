package com.welbelio;

import android.content.Context;

import com.amap.location.support.header.HeaderConfig;

/** The app's identity as the client's network stack sends it: the app key the library was given. */
public final class AppInfoUtil {

    /**
     * Both key getters return the library's header key; the Context argument is not read.
     */
    public static String getApiKey(Context context) {
        return HeaderConfig.getAppKey();
    }

    public static String getKey(Context context) {
        return HeaderConfig.getAppKey();
    }

    /** For error reports: the app's package and key. */
    public static String getAppInfo(Context context) {
        return "pkg=" + context.getPackageName() + "#key=" + HeaderConfig.getAppKey();
    }

    /** The library is built for the domestic servers: only their host table ships (assets). */
    public static boolean isOversea() {
        return false;
    }

    /**
     * Always false, like isOversea.
     */
    public static boolean isDe() {
        return false;
    }
}

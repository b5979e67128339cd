/*
 * Reads one value from a named SharedPreferences file opened in private mode, giving the default
 * when the key is absent.
 */
package com.autonavi.aps.amapapi.utils;

import android.content.Context;

/** Reads of the client layer's SharedPreferences. */
public class SPUtil {

    /**
     * A value stored under key with another type makes the read throw ClassCastException.
     */
    public static boolean getPrefsBoolean(Context context, String name, String key, boolean defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static long getPrefsLong(Context context, String name, String key, long def) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key, def);
    }
}

package com.autonavi.aps.amapapi.utils;

import android.content.Context;

public class SPUtil {

    public static boolean getPrefsBoolean(Context context, String name, String key, boolean defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}

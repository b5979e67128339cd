package com.autonavi.aps.amapapi.utils;

import com.amap.location.support.log.ALLog;

/** Debug lines of the client layer, into the library's log. */
public class DebugUtils {

    public static void writeCat(String msg) {
        // Every line goes under the tag ApsService, whoever calls.
        ALLog.d("ApsService", msg);
    }
}

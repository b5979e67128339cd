package com.autonavi.aps.amapapi.utils;

import com.amap.location.support.log.ALLog;

/** Constants and error logging of the client layer. */
public final class CoreUtil {

    /** The default timeout of a client request, in ms. */
    public static int iTo = 20000;
    /** The version of the open-API protocol the client speaks. */
    public static final String ENGINE_VERSION = "5.3";

    public static void reportError(Throwable e, String className, String method) {
        ALLog.e(className, method, e);
    }
}

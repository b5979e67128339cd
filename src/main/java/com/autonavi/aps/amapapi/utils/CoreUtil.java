package com.autonavi.aps.amapapi.utils;

import com.amap.api.location.AMapLocation;
import com.amap.location.support.log.ALLog;

/** Constants, region check, address copy and error logging of the client layer. */
public final class CoreUtil {

    /** The default timeout of a client request, in ms. */
    public static int iTo = 20000;
    /** The version of the open-API protocol the client speaks. */
    public static final String ENGINE_VERSION = "5.3";

    /** Whether the point lies in China's bounding box (where GCJ-02 applies). */
    public static boolean isChina(double lat, double lon) {
        return lat > 3.86 && lat < 53.55 && lon > 73.66 && lon < 135.05;
    }

    /** Copies the address of from into to. */
    public static void transformAddress(AMapLocation to, AMapLocation from) {
        to.setAddressOf(from);
    }

    public static void reportError(Throwable e, String className, String method) {
        ALLog.e(className, method, e);
    }
}

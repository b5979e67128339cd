package com.autonavi.aps.amapapi.utils;

import com.amap.api.location.AMapLocation;
import com.amap.location.sdk.api.AutoNaviLocationService;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.welbelio.LogManager;
import com.welbelio.NetworkException;
import com.welbelio.SdkConfig;

/** Constants, region check, address copy, error logging and the SDK config of the client layer. */
public final class CoreUtil {

    /** The default timeout of a client request, in ms. */
    public static int iTo = 20000;
    /** The version of the open-API protocol the client speaks. */
    public static final String ENGINE_VERSION = "5.3";

    /** Whether the point lies in China's bounding box (where GCJ-02 applies). */
    public static boolean isChina(double lat, double lon) {
        // Strict bounds: a point exactly on an edge counts as outside.
        return lat > 3.86 && lat < 53.55 && lon > 73.66 && lon < 135.05;
    }

    /** Copies the address of from into to. */
    public static void transformAddress(AMapLocation to, AMapLocation from) {
        to.setAddressOf(from);
    }

    /** Into the library's log and the client layer's (LogManager: a client's ILogCallback, the statistics). */
    public static void reportError(Throwable e, String className, String method) {
        ALLog.e(className, method, e);
        // LogManager gets only the exception's text, without a stack trace.
        LogManager.logError(className + " " + method + " " + e);
    }

    private static SdkConfig sdkInfo;

    /**
     * The SDK the client layer's statistics are kept for: the product, its version and the app key of the library's
     * header. The first one read once the library has connected (set its header) is kept, so that every call then
     * finds the same StatsClient; one read before is not kept.
     */
    public static synchronized SdkConfig getSDKInfo() {
        // A value built before the library connects is returned but not kept, so the next call
        // builds it again.
        SdkConfig info = sdkInfo;
        if (info == null) {
            try {
                info = new SdkConfig.Builder(HeaderConfig.getProductName(), HeaderConfig.getProductName(),
                        HeaderConfig.getAppKey()).setSdkVersion(HeaderConfig.getProductVersion())
                        .setSdkPackages(new String[]{"com.welbelio"}).build();
            } catch (NetworkException e) {
                // not reached: the packages are set
            }
            // A null version means the library has not connected yet.
            if (AutoNaviLocationService.getInstance().getVersion() != null) {
                sdkInfo = info;
            }
        }
        return info;
    }
}

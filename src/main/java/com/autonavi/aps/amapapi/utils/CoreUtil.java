package com.autonavi.aps.amapapi.utils;

import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.welbelio.LogManager;
import com.welbelio.NetworkException;
import com.welbelio.SdkConfig;

/** Constants and error logging of the client layer. */
public final class CoreUtil {

    /** The default timeout of a client request, in ms. */
    public static int iTo = 20000;
    /** The version of the open-API protocol the client speaks. */
    public static final String ENGINE_VERSION = "5.3";

    /** Into the library's log and the client layer's (LogManager: a client's ILogCallback, the statistics). */
    public static void reportError(Throwable e, String className, String method) {
        ALLog.e(className, method, e);
        LogManager.logError(className + " " + method + " " + e);
    }

    /** The SDK the client layer's statistics are kept for: the product, its version and the app key. */
    public static SdkConfig getSDKInfo() {
        try {
            return new SdkConfig.Builder(HeaderConfig.getProductName(), HeaderConfig.getProductName(),
                    HeaderConfig.getAppKey()).setSdkVersion(HeaderConfig.getProductVersion())
                    .setSdkPackages(new String[]{"com.welbelio"}).build();
        } catch (NetworkException e) {
            // not reached: the packages are set
            return null;
        }
    }
}

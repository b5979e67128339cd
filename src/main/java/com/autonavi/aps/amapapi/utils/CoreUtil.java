package com.autonavi.aps.amapapi.utils;

import com.amap.location.support.header.HeaderConfig;
import com.welbelio.NetworkException;
import com.welbelio.SdkConfig;

public class CoreUtil {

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

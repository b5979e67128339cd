package com.amap.location.support.util;

import com.amap.location.support.bean.wifi.AmapWifi;

public class MacUtils {

    /** Same conversion as the Wi-Fi MACs: 0 when the MAC does not parse. */
    public static long macToLong(String mac) {
        return AmapWifi.macToLong(mac);
    }
}

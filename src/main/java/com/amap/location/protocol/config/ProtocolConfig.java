package com.amap.location.protocol.config;

/**
 * Settings of the location protocols. The URLs end with "ver=" so the version is appended; apsUrl
 * has no scheme, the others have one. Hosts are sent inside the request.
 */
public class ProtocolConfig {
    /**
     * The only URL without a scheme, so whoever uses it must add one.
     */
    public static String apsUrl = "aps.example/APS/r?ver=";
    public static String apsTestUrl = "http://aps-test.example/APS/r?ver=";
    public static String apsOverseaUrl = "http://aps-oversea.example/APS/r?ver=";
    public static String wanxiangUrl = "https://ml-proxy.example/aloc_wanxiang_rest/app-default/std?&q=0&ver=";

    /**
     * Each host repeats its URL's host and travels in the request, so change both together.
     */
    public static String apsHost = "aps.example";
    public static String apsTestHost = "aps-test.example";
    public static String apsOverseaHost = "aps-oversea.example";
    public static String locateOverseaHost = "";

    /**
     * "mix" orders Bluetooth beacons by time and sends their age; anything else orders by RSSI.
     */
    public static String mixLocMode = "";

    /**
     * "age" sends up to 50 Wi-Fi networks, newest first; anything else the 25 strongest.
     */
    public static String rssiLocMode = "";

    /**
     * The Wi-Fi window in seconds (cloud "wifi_window"): in "age" mode, networks older than the
     * newest by more than this are left out.
     */
    public static int maxRetryCount = 5;
}

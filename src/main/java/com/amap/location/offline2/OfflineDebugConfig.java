package com.amap.location.offline2;

/**
 * Static switches for a test endpoint; these are not read anywhere in the code here.
 */
public class OfflineDebugConfig {
    public static boolean testMode = false;
    public static String testUrl = "https://pre-offline-data.example/LoadOfflineData/repeatData?&sourcefrom=loadrunner_test";
    public static String testHost = "offline-data.example/LoadOfflineData/repeatData";
}

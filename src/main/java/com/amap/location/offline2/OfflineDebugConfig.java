package com.amap.location.offline2;

/**
 * The offline server's address (testHost, set from the cloud "offline_url") and a test endpoint used in testMode;
 * OfflineUtils.url() reads them.
 */
public class OfflineDebugConfig {
    public static boolean testMode = false;
    public static String testUrl = "https://pre-offline-data.example/LoadOfflineData/repeatData?&sourcefrom=loadrunner_test";
    public static String testHost = "offline-data.example/LoadOfflineData/repeatData";
}

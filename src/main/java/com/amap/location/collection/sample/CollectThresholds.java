package com.amap.location.collection.sample;

/**
 * Process-wide collection thresholds, written from cloud module "c" by CollectConfigApplier.
 */
public class CollectThresholds {
    // ms between fingerprint samples ("fcmt")
    public static long minInterval = 0;
    // metres between fingerprint samples ("fcmd")
    public static int minDistance = 50;
    // m/s above which Wi-Fi is not combined into a sample ("wifispeed"); 0 or less turns it off
    public static int wifiSpeed = 0;
    /**
     * These keep their initial values until CollectConfigApplier writes them.
     */
    public static boolean filterCell = false;
    public static boolean filterCollect = false;
}

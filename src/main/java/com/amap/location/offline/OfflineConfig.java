/*
 * Holds mutable, process-wide static tuning values for the offline locator: an on/off switch,
 * maximum cell and Wi-Fi ages, and neighbor-cell query limits.
 */
package com.amap.location.offline;

public class OfflineConfig {

    public static boolean enabled = true;

    public static int cellMaxAgeMillis = 10 * 60 * 1000;
    public static int wifiMaxAgeMillis = 60 * 1000;

    public static int nearCellLimit = 80;
    public static int midCellLimit = 60;
    public static int farCellLimit = 40;

    public static long cacheExpireTime = 35 * 24 * 3600L;
    public static int cacheCleanupIntervalMillis = 100000;
}

package com.amap.location.networklocator;

/**
 * Limits of the network locator's history and scan features.
 */
public class LocationConstants {
    /**
     * A scan with this many distinct cells, or access points, is not matched against history.
     */
    public static int maxCellCount = 20;
    /**
     * The access point counterpart of maxCellCount.
     */
    public static int maxWifiCount = 60;

    /**
     * A GNSS fix closer than this (seconds and metres) to the last one is not stored.
     */
    public static int minGpsIntervalSeconds = 60;
    /**
     * Metres, paired with minGpsIntervalSeconds above.
     */
    public static int minGpsDistance = 50;
    public static int maxGpsCount = 5;
    public static int maxHistorySize = 20;
    public static int historyValidSeconds = 600;

    public static boolean sensorEnabled = true;
    public static boolean runtimeFlag = false;
}

/*
 * Tuning values the offline engine reads: enable flags, Wi-Fi and cell count limits, accuracy and
 * confidence thresholds, cache limits and report switches.
 */
package com.amap.location.offline2;

public interface OfflineSettings {
    boolean isEnabled();

    long getCacheTimeout();

    boolean isUploadEnabled();

    int getMinCellCount();

    int getMinWifiCount();

    int getMaxCellCount();

    int getMinSignalLevel();

    int getMaxRecords();

    boolean isDebugLogEnabled();

    float getConfidenceThreshold();

    int getMaxCacheSize();

    float getMaxAccuracy();

    int getCacheExpireSeconds();

    int getMaxWifiCount();

    boolean isReportEnabled();
}

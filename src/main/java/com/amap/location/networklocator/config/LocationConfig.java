/*
 * Read-only view of network-locator tuning values. ConfigHolder's delegate forwards most of these
 * getters to the offline module's settings, using fixed defaults when no instance is set.
 */
package com.amap.location.networklocator.config;

public interface LocationConfig {

    boolean isOfflineEnabled();

    long getCheckTime();

    boolean isLocationAllowed();

    int getTimeout();

    int getMaxWifiNum();

    int getMinRetryTime();

    int getMinNetworkRetryTimes();

    int getMinPointsRequire();

    boolean isNoFilter();

    int getUploadQuota();

    float getSpeedDecay();

    int getSampleFrequency();

    float getSpeedRadius();

    int getCacheAge();

    int getWifiAge();

    boolean isLogOnlyEnabled();

}

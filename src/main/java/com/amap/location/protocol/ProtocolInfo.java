package com.amap.location.protocol;

/**
 * What a location request tells about the app that sends it.
 */
public interface ProtocolInfo {
    String getApiKey();

    String getAppName();

    String getAppVersion();

    String getPackageName();

    String getCachedString();

    String getChannel();

    String getDeviceId();

    boolean isCacheEnabled();

    boolean isRuntimeFlag();

    boolean isFallbackEnabled();
}

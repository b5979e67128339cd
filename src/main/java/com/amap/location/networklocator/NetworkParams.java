package com.amap.location.networklocator;

/**
 * The app's options for the network locator, read by the request's ProtocolInfo.
 */
public class NetworkParams {
    public String apiKey;
    public String appName;
    public String appVersion;
    public String packageName;
    public String channel;
    public String deviceId;
    /**
     * Both options stay on unless the app turns them off.
     */
    public boolean cacheEnabled = true;
    public boolean fallbackEnabled = true;
}

package com.amap.location.networklocator;

import com.amap.location.networklocator.config.LocationConfig;

/**
 * What NetworkLocator hands to the NetworkLocationEngine: credentials, product, the cloud and
 * default settings, the app options and the locating strategy.
 */
public class NetworkLocatorConfig {
    public String license;
    public String mapKey;
    public String productName;
    public String productVersion;
    public String collVersion;
    public LocationConfig cloudParams;
    public LocationConfig defaultParams;
    public NetworkParams options = new NetworkParams();
    public NetworkLocatorStrategy strategy;
    public boolean indoor;
    public boolean useRtd;
}

/*
 * Groups the settings and four data configs that init hands to the worker when it first creates
 * it.
 */
package com.amap.location.tunnel;

import com.amap.location.g.config.AltConfig;
import com.amap.location.g.config.ExtendedConfig;

/**
 * Config data for the tunnel.
 */
public class TunnelSlots {
    public ExtendedConfig settings;
    public AltConfig uploadData;
    public AltConfig cacheData;
    public AltConfig statsData;
    public AltConfig pendingData;
}

package com.amap.location.fusion.param;

import com.amap.location.networklocator.NetworkParams;
import com.amap.location.networklocator.config.LocationConfig;
import com.amap.location.networklocator.config.OfflineConfig;
import com.amap.location.support.header.HeaderConfig;

import org.json.JSONObject;

/**
 * Turns the request parameters of JsonConfigs into the network locator's settings, options and
 * strategy.
 */
public class LocatorParams {

    public static LocationConfig parseCloudParams(JSONObject config) {
        // Cloud and default params both build an OfflineConfig. The default passes null.
        return new OfflineConfig(config);
    }

    public static LocationConfig createDefaultParams() {
        return new OfflineConfig(null);
    }

    /**
     * Keys missing from config keep the options' defaults; "enableofflineloc" "1" lets the engine
     * fall back to its offline cache.
     */
    public static void applyCloudConfig(JSONObject config, NetworkParams options, SdkLocationStrategy strategy) {
        // The header values are set even when config is null.
        options.apiKey = HeaderConfig.getMapkey();
        options.appName = HeaderConfig.getProductName();
        options.appVersion = HeaderConfig.getProductVersion();
        options.packageName = HeaderConfig.getPackageName();
        if (config == null) {
            return;
        }
        options.channel = config.optString("channel", options.channel);
        options.deviceId = config.optString("adiu", options.deviceId);
        // A missing key counts as "1", so fallback stays on unless the config gives another value.
        options.fallbackEnabled = "1".equals(config.optString("enableofflineloc", "1"));
        // The cache flag of both the options and the strategy follows the fallback flag.
        options.cacheEnabled = options.fallbackEnabled;
        strategy.setCacheEnabled(options.fallbackEnabled);
    }
}

/*
 * Adapts NetworkParams to the ProtocolInfo interface and wraps access to the codec and config held
 * by ConfigHolder. Every helper tolerates a missing codec or config by returning null, doing
 * nothing, or using a default.
 */
package com.amap.location.networklocator.utils;

import com.amap.location.networklocator.LocationConstants;
import com.amap.location.networklocator.NetworkParams;
import com.amap.location.networklocator.config.ConfigHolder;
import com.amap.location.networklocator.config.JsonCodec;
import com.amap.location.networklocator.config.LocationConfig;
import com.amap.location.protocol.ProtocolInfo;

import org.json.JSONObject;

public class NetworkReportHelper {
    public static ProtocolInfo createProtocolInfo(final NetworkParams params) {
        // Each getter reads the params fields at call time rather than copying them, so later
        // changes to that params object are seen by the protocol.
        return new ProtocolInfo() {
            @Override
            public String getApiKey() {
                return params.apiKey;
            }

            @Override
            public String getAppName() {
                return params.appName;
            }

            @Override
            public String getAppVersion() {
                return params.appVersion;
            }

            @Override
            public String getPackageName() {
                return params.packageName;
            }

            @Override
            public String getCachedString() {
                // Delegates to the static helper, so the value follows whatever codec ConfigHolder
                // holds at call time.
                return NetworkReportHelper.getCachedString();
            }

            @Override
            public String getChannel() {
                return params.channel;
            }

            @Override
            public String getDeviceId() {
                return params.deviceId;
            }

            @Override
            public boolean isCacheEnabled() {
                return params.cacheEnabled;
            }

            @Override
            public boolean isRuntimeFlag() {
                // Reads a global static on each call instead of a per-params value.
                return LocationConstants.runtimeFlag;
            }

            @Override
            public boolean isFallbackEnabled() {
                return params.fallbackEnabled;
            }
        };
    }

    /**
     * Returns null when ignoreCache is true or no codec is registered.
     */
    public static byte[] getCachedBytes(boolean ignoreCache) {
        if (!ignoreCache) {
            JsonCodec jsonCodec = ConfigHolder.getCodec();
            if (jsonCodec != null) {
                return jsonCodec.toBytes();
            }
        }
        return null;
    }

    /**
     * Without a registered codec the JSON is silently discarded.
     */
    public static void cacheJson(JSONObject json) {
        JsonCodec jsonCodec = ConfigHolder.getCodec();
        if (jsonCodec != null) {
            jsonCodec.fromJson(json);
        }
    }

    public static String getCachedString() {
        JsonCodec jsonCodec = ConfigHolder.getCodec();
        if (jsonCodec == null) {
            return null;
        }
        return jsonCodec.getCacheKey();
    }

    /**
     * Falls back to 3 when no config is loaded.
     */
    public static int getProtocolType() {
        LocationConfig config = ConfigHolder.getConfig();
        if (config != null) {
            return config.getUploadQuota();
        }
        return 3;
    }
}

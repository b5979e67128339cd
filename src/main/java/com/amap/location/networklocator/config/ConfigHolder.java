/*
 * Holds process-wide static configuration: a LocationConfig, a JsonCodec and an OfflineSettings
 * provider for the offline module. The provider is created once and never replaced. It reads the
 * static config field on every call, so a later setConfig takes effect at once without rebuilding
 * it. While no config has been set, or after it is set to null, each provider method returns a
 * fixed fallback.
 */
package com.amap.location.networklocator.config;

import com.amap.location.offline2.OfflineSettings;

public class ConfigHolder {

    private static LocationConfig config;
    private static OfflineSettings configProvider = new ConfigDelegate();
    /**
     * Nothing in this class assigns it besides setCodec, so it stays null until that is called.
     */
    private static JsonCodec codec;

    public static JsonCodec getCodec() {
        return codec;
    }

    public static void setCodec(JsonCodec codec) {
        ConfigHolder.codec = codec;
    }

    public static LocationConfig getConfig() {
        return config;
    }

    public static OfflineSettings getConfigProvider() {
        return configProvider;
    }

    public static void setConfig(LocationConfig config) {
        ConfigHolder.config = config;
    }

    /**
     * Each OfflineSettings method forwards to one LocationConfig getter whose name often differs,
     * e.g. getMinCellCount returns getTimeout and getMaxCellCount returns getMinRetryTime. Each
     * fallback equals the matching initial field value in OfflineConfig, so a missing config
     * behaves like one built from null JSON.
     */
    private static class ConfigDelegate implements OfflineSettings {
        @Override
        public boolean isEnabled() {
            return config != null ? config.isOfflineEnabled() : true;
        }

        @Override
        public long getCacheTimeout() {
            return config != null ? config.getCheckTime() : 0;
        }

        @Override
        public boolean isUploadEnabled() {
            return config != null ? config.isLocationAllowed() : false;
        }

        @Override
        public int getMinCellCount() {
            return config != null ? config.getTimeout() : 6;
        }

        @Override
        public int getMinWifiCount() {
            return config != null ? config.getMaxWifiNum() : 8;
        }

        @Override
        public int getMaxCellCount() {
            return config != null ? config.getMinRetryTime() : 10;
        }

        @Override
        public int getMinSignalLevel() {
            return config != null ? config.getMinNetworkRetryTimes() : 5;
        }

        @Override
        public int getMaxRecords() {
            return config != null ? config.getMinPointsRequire() : 100;
        }

        @Override
        public boolean isDebugLogEnabled() {
            return config != null ? config.isNoFilter() : false;
        }

        @Override
        public float getConfidenceThreshold() {
            return config != null ? config.getSpeedDecay() : 0.95f;
        }

        @Override
        public int getMaxCacheSize() {
            return config != null ? config.getSampleFrequency() : 100;
        }

        @Override
        public float getMaxAccuracy() {
            return config != null ? config.getSpeedRadius() : 1000;
        }

        @Override
        public int getCacheExpireSeconds() {
            return config != null ? config.getCacheAge() : 60;
        }

        @Override
        public int getMaxWifiCount() {
            return config != null ? config.getWifiAge() : 16;
        }

        @Override
        public boolean isReportEnabled() {
            return config != null ? config.isLogOnlyEnabled() : false;
        }
    }
}

/*
 * Answers every setting from the wrapped OfflineSettings when one is set, or from a built-in
 * default when delegate is null. OfflineManager wraps any caller-supplied settings in it.
 */
package com.amap.location.offline2;

public class OfflineSettingsDelegate implements OfflineSettings {
    /**
     * May stay null; OfflineManager.init assigns it directly after construction.
     */
    public OfflineSettings delegate;

    @Override
    public boolean isEnabled() {
        // With no delegate, the engine counts as enabled, while upload, debug log and reporting
        // default to off.
        return delegate != null ? delegate.isEnabled() : true;
    }

    @Override
    public long getCacheTimeout() {
        return delegate != null ? delegate.getCacheTimeout() : 0L;
    }

    @Override
    public boolean isUploadEnabled() {
        return delegate != null ? delegate.isUploadEnabled() : false;
    }

    @Override
    public int getMinCellCount() {
        return delegate != null ? delegate.getMinCellCount() : 6;
    }

    @Override
    public int getMinWifiCount() {
        // The default of 8 is the minimum Wi-Fi count OfflineManager passes to the engine for
        // strict locates.
        return delegate != null ? delegate.getMinWifiCount() : 8;
    }

    @Override
    public int getMaxCellCount() {
        return delegate != null ? delegate.getMaxCellCount() : 10;
    }

    @Override
    public int getMinSignalLevel() {
        return delegate != null ? delegate.getMinSignalLevel() : 5;
    }

    @Override
    public int getMaxRecords() {
        return delegate != null ? delegate.getMaxRecords() : 100;
    }

    @Override
    public boolean isDebugLogEnabled() {
        return delegate != null ? delegate.isDebugLogEnabled() : false;
    }

    @Override
    public float getConfidenceThreshold() {
        return delegate != null ? delegate.getConfidenceThreshold() : 0.95f;
    }

    @Override
    public int getMaxCacheSize() {
        return delegate != null ? delegate.getMaxCacheSize() : 100;
    }

    @Override
    public float getMaxAccuracy() {
        // The default of 1000 is the limit above which OfflineLocator.reportCorrection ignores a
        // reference result.
        return delegate != null ? delegate.getMaxAccuracy() : 1000f;
    }

    @Override
    public int getCacheExpireSeconds() {
        // These defaults are written in hex: 0x3c is 60 here, and 0x10 below is 16.
        return delegate != null ? delegate.getCacheExpireSeconds() : 0x3c;
    }

    @Override
    public int getMaxWifiCount() {
        return delegate != null ? delegate.getMaxWifiCount() : 0x10;
    }

    @Override
    public boolean isReportEnabled() {
        return delegate != null ? delegate.isReportEnabled() : false;
    }
}

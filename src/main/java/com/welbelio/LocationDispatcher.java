/*
 * Holds one location listener and a set of request settings, and forwards location, status and
 * provider events to that listener. shouldAcceptLocation decides whether an incoming fix lies far
 * enough from the last accepted one, and reset returns that filter to its first-fix state. Both
 * share the last-fix fields under the instance lock. Of the settings, only minUpdateInterval feeds
 * the filter; the rest are only stored and returned here.
 */
package com.welbelio;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.signal.gnss.AmapLocationListener;

public class LocationDispatcher {
    private AmapLocationListener listener;
    private boolean needAddress = true;
    private boolean onceLocation = false;
    private boolean locationCacheEnabled = false;
    private int locationMode = 1;
    private long interval = 30_000;
    private int locationProtocol = 1;
    private int retryCount = 0;
    private long minUpdateInterval = 2_000;
    private float distanceFilter = 0f;
    /**
     * Set by the first shouldAcceptLocation call; until then the next fix is accepted without an
     * interval check.
     */
    private boolean firstFixDone = false;
    // 上次接受的 fix 是否带有时间戳
    private boolean lastFixUsesTime = false;
    private long lastFixTime = 0;
    /**
     * Greatest scaled fix time seen so far, whether or not that fix was accepted; it is used to
     * drop fixes whose time does not increase.
     */
    private long lastFixValue = 0;
    private long lastFixSensorTime = 0;

    synchronized boolean shouldAcceptLocation(long fixTimeMs, long sensorTimeMs) {
        // The gap is never below 1000: a minUpdateInterval of 2000 stays 2000, and 500 becomes
        // 1000.
        long requiredDeltaMs = Math.max(minUpdateInterval, 1_000L);
        // A non-positive fixTimeMs yields 0, which marks the fix as having no time and makes the
        // interval check use sensorTimeMs.
        long currentTimeNs = fixTimeMs > 0 ? fixTimeMs / 1000000L : 0;
        boolean currentFixHasTime = currentTimeNs > 0;

        // 拒绝时间戳未递增的 fix
        if (currentFixHasTime && lastFixValue > 0 && currentTimeNs <= lastFixValue) {
            return false;
        }
        // This is recorded before the interval check, so a fix rejected as too close still raises
        // the floor. With lastFixTime 10000 and a 2000 gap, a fix at 10500 is rejected yet sets
        // lastFixValue to 10500, and a later fix at 10400 is then dropped outright.
        if (currentFixHasTime) {
            lastFixValue = currentTimeNs;
        }

        if (!firstFixDone) {
            firstFixDone = true;
            // lastFixSensorTime only moves forward, here and on each later acceptance.
            if (sensorTimeMs > lastFixSensorTime) {
                lastFixSensorTime = sensorTimeMs;
            }
            lastFixUsesTime = currentFixHasTime;
            if (currentFixHasTime) {
                lastFixTime = currentTimeNs;
            }
            return true;
        }

        boolean accepted;
        // If either fix lacks a time, both are compared by sensor time. For example, with
        // lastFixSensorTime 5000 and a 2000 gap, a sensorTimeMs of 6999 is rejected and 7000 is
        // accepted.
        if (currentFixHasTime && lastFixUsesTime) {
            // 本次与上次都带时间戳：按时间戳计算间隔
            accepted = currentTimeNs > lastFixTime && currentTimeNs - lastFixTime >= requiredDeltaMs;
        } else {
            // 否则按 sensorTimeMs 计算间隔
            accepted = sensorTimeMs >= lastFixSensorTime
                    && sensorTimeMs - lastFixSensorTime >= requiredDeltaMs;
        }
        if (!accepted) {
            return false;
        }

        if (sensorTimeMs > lastFixSensorTime) {
            lastFixSensorTime = sensorTimeMs;
        }
        lastFixUsesTime = currentFixHasTime;
        if (currentFixHasTime) {
            lastFixTime = currentTimeNs;
        }
        return true;
    }

    /**
     * After this, the next shouldAcceptLocation call is treated as a first fix and accepted; the
     * listener and settings are kept.
     */
    synchronized void reset() {
        firstFixDone = false;
        lastFixUsesTime = false;
        lastFixTime = 0;
        lastFixValue = 0;
        lastFixSensorTime = 0;
    }

    public void notifyLocation(AmapLocation loc, long gpsTime, String gnssId, String modelStr) {
        // The listener is read once into a local, so the null check and the call use the same
        // reference even if setListener runs in between.
        AmapLocationListener listener = this.listener;
        if (listener != null) {
            // An ExtendedLocationListener also receives gpsTime, gnssId and modelStr; a plain
            // listener gets only the location.
            if (listener instanceof ExtendedLocationListener) {
                ExtendedLocationListener extListener = (ExtendedLocationListener) listener;
                extListener.onLocationUpdate(loc, gpsTime, gnssId, modelStr);
            } else {
                listener.onLocationChanged(loc);
            }
        }
    }

    public void notifyStatusChanged(String provider, int status) {
        AmapLocationListener listener = this.listener;
        if (listener != null) {
            listener.onStatusChanged(provider, status);
        }
    }

    public void notifyProviderEnabled(String provider) {
        AmapLocationListener listener = this.listener;
        if (listener != null) {
            listener.onProviderEnabled(provider);
        }
    }

    public void notifyProviderDisabled(String provider) {
        AmapLocationListener listener = this.listener;
        if (listener != null) {
            listener.onProviderDisabled(provider);
        }
    }

    public void notifySubLocation(AmapLocation loc) {
        AmapLocationListener listener = this.listener;
        if (listener != null) {
            listener.onSubLocationReport(loc);
        }
    }

    public void setListener(AmapLocationListener listener) {
        this.listener = listener;
    }

    public boolean getNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean getOnceLocation() {
        return onceLocation;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public boolean getLocationCacheEnabled() {
        return locationCacheEnabled;
    }

    public void setLocationCacheEnabled(boolean enabled) {
        this.locationCacheEnabled = enabled;
    }

    public int getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(int mode) {
        this.locationMode = mode;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getLocationProtocol() {
        return locationProtocol;
    }

    public void setLocationProtocol(int protocol) {
        this.locationProtocol = protocol;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getMinUpdateInterval() {
        return minUpdateInterval;
    }

    /**
     * Values under 1000 still give a 1000 gap in shouldAcceptLocation.
     */
    public void setMinUpdateInterval(long ms) {
        this.minUpdateInterval = ms;
    }

    public float getDistanceFilter() {
        return distanceFilter;
    }

    public void setDistanceFilter(float meters) {
        this.distanceFilter = meters;
    }
}

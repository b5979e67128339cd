/*
 * Adapts the estimator to AmapWifi. It uses the wifi key and rssi, reads limits from CloudConfig's
 * wifi fields, and holds a fence flag set through the manager. Connected wifi are never
 * back-dated, and outside the fence they count as changed only on an rssi difference.
 */
package com.amap.location.support.fpsage;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.handler.AmapHandler;

public final class WifiAgeEstimator extends AgeEstimator<AmapWifi> {

    private static final String TAG = "WifiAgeEstimator";

    private boolean mInWifiFence;

    private long mRefreshTime;

    public WifiAgeEstimator(String tag, AmapHandler handler) {
        super(tag, handler);
    }

    @Override
    public String getKey(AmapWifi signal) {
        return signal == null ? "" : signal.getKey();
    }

    @Override
    int getSignal(AmapWifi signal) {
        // A null wifi reports -113.
        return signal == null ? -113 : signal.rssi;
    }

    @Override
    boolean strengthChange(AmapWifi signal, int signalStrength) {
        // Under the new freshness mode, an unconnected wifi outside the fence counts as changed on
        // every sighting. In all other cases, only an rssi difference counts.
        if (CloudConfig.sUseNewFreshness && !signal.connected && !isInWifiFence()) {
            return true;
        }

        if (signalStrength != getSignal(signal)) {
            return true;
        }

        return false;
    }

    @Override
    long getUpdateTime(AmapWifi signal) {
        return signal == null ? 0 : signal.lastUpdateUtcMills;
    }

    @Override
    void setUpdateTime(AmapWifi signal, long time, boolean used) {
        if (signal == null) {
            return;
        }

        // Back-dates unconnected wifi when new freshness is on, or when inside the fence and the
        // stamp records a change. For example, time 500,000, elapsed realtime 20,000 and timestamp
        // 17,000 give 497,000.
        if ((CloudConfig.sUseNewFreshness
                || (isInWifiFence() && used))
                && !signal.connected) {
            time -= AmapContext.getPlatformStatus().getElapsedRealtime()
                    - signal.timestamp;
        }

        signal.lastUpdateUtcMills = time;
    }

    @Override
    long getDelLimitTime() {
        return CloudConfig.sWifLimitTime;
    }

    @Override
    int getDelLimitSize() {
        return CloudConfig.sWifLimitSize;
    }

    @Override
    public void setInWifiFence(boolean inWifiFence) {
        // Read by strengthChange and setUpdateTime on later updates.
        mInWifiFence = inWifiFence;
    }

    @Override
    public boolean isInWifiFence() {
        return mInWifiFence;
    }
}

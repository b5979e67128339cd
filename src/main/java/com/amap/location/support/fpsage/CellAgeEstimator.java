/*
 * Adapts the estimator to AmapCell. It uses the cell key and signal strength, reads age and size
 * limits from CloudConfig's cell fields, ignores the wifi fence, and back-dates stamps for cells
 * flagged newApi.
 */
package com.amap.location.support.fpsage;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.handler.AmapHandler;

public final class CellAgeEstimator extends AgeEstimator<AmapCell> {

    public CellAgeEstimator(String tag, AmapHandler handler) {
        super(tag, handler);
    }

    @Override
    public String getKey(AmapCell signal) {
        return signal == null ? "" : signal.getKey();
    }

    @Override
    int getSignal(AmapCell signal) {
        // A null cell reports 99.
        return signal == null ? 99 : signal.signalStrength;
    }

    @Override
    boolean strengthChange(AmapCell signal, int signalStrength) {
        // Under the new freshness mode, a newApi cell counts as changed on every sighting, so its
        // stamp is recomputed each time.
        if (CloudConfig.sUseNewFreshness && signal.newApi) {
            return true;
        }

        if (signalStrength != getSignal(signal)) {
            return true;
        }

        return false;
    }

    @Override
    long getUpdateTime(AmapCell signal) {
        return signal == null ? 0 : signal.lastUpdateUtcMills;
    }

    @Override
    void setUpdateTime(AmapCell signal, long time, boolean used) {
        if (signal == null) {
            return;
        }

        // Subtracts the time elapsed since the cell's timestamp. For example, time 1,000,000 with
        // elapsed realtime 50,000 and timestamp 48,000 gives 998,000. The used flag is not
        // consulted.
        if (CloudConfig.sUseNewFreshness && signal.newApi) {
            time -= AmapContext.getPlatformStatus().getElapsedRealtime()
                    - signal.timeStamp;
        }

        signal.lastUpdateUtcMills = time;
    }

    @Override
    long getDelLimitTime() {
        return CloudConfig.sCellLimitTime;
    }

    @Override
    int getDelLimitSize() {
        return CloudConfig.sCellLimitSize;
    }

    @Override
    void setInWifiFence(boolean inWifiFence) {

    }

    @Override
    boolean isInWifiFence() {
        return false;
    }
}

/*
 * Relays satellite status events from the SignalEngine to registered listeners via
 * SatelliteStatusWrapper, mapping start, stop, first fix and satellite change to codes 1 to 4. The
 * engine callback exists only while listeners are registered. The latest satellite list and its
 * arrival time are cached, so getSatellites and countSatellitesAbove can answer polls without
 * registering a listener.
 */
package com.amap.location.signal.gnss.satellite;

import com.amap.location.signal.engine.SignalEngine;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;

import java.util.List;

public class SatelliteStatusDispatcher extends Dispatcher implements AmapSatelliteStatusListener {

    private List<AmapSatellite> satellites;
    /**
     * Elapsed-realtime of the last satellite list, or 0 before any list arrives.
     */
    private long lastUpdate = 0;

    public ListenerWrapper<AmapSatelliteStatusListener> createWrapper(AmapSatelliteStatusListener listener, AmapLooper looper) {
        return new SatelliteStatusWrapper(listener, looper);
    }

    @Override
    public void onListenChanged() {
        if (getSize() > 0 && !mHasStart) {
            mHasStart = SignalEngine.getInstance().registerSatelliteStatusCallback(this, AmapContext.getWorkLooper());

        } else if (getSize() == 0 && mHasStart) {
            mHasStart = false;
            SignalEngine.getInstance().unregisterSatelliteStatusCallback(this);

        }
    }

    @Override
    public void onStarted() {
        callback(1, null);
    }

    @Override
    public void onStopped() {
        callback(2, null);
    }

    @Override
    public void onFirstFix(int time) {
        callback(3, time, 0, null);
    }

    @Override
    public void onSatelliteChanged(int fixCount, float hdop, List<AmapSatellite> satellites) {
        this.satellites = satellites;
        lastUpdate = AmapContext.getPlatformStatus().getElapsedRealtime();
        // HDOP travels as an int scaled by 100. For example, 1.234 becomes 123, and the wrapper
        // divides it back to 1.23, so digits past two decimals are lost.
        callback(4, fixCount, (int) (hdop * 100), satellites);
    }
    
    public List<AmapSatellite> getSatellites() {
        // Lists older than 5000 ms are treated as absent.
        if (AmapContext.getPlatformStatus().getElapsedRealtime() - lastUpdate > 5000) {
            return null;
        }
        return satellites;
    }

    /**
     * 以时效性（单位ms）过滤信噪比大于某值的卫星
     */
    public int countSatellitesAbove(int snr, int timeliness) {
        // Returns 0 when the cached list is more than timeliness ms away from now.
        if (Math.abs(AmapContext.getPlatformStatus().getElapsedRealtime()-lastUpdate) > timeliness) {
            return 0;
        }
        int count = 0;
        if (satellites != null) {
            for (AmapSatellite satellite : satellites) {
                // The comparison is strict: cn0 values 20, 30 and 35 with snr 30 give a count of
                // 1.
                if (satellite.getCn0() > snr) {
                    count = count + 1;
                }
            }
        }
        return count;
    }

    @Override
    public ListenerWrapper newListenInstance(Object listener, AmapLooper looper) {
        return createWrapper((AmapSatelliteStatusListener) listener, looper);
    }
}

/*
 * Fans GNSS satellite callbacks out to registered IGnssSatelliteListenerDelegate objects through
 * one process-wide instance from getInstance. Start, stop, first-fix and satellite-change events
 * are forwarded to every non-null delegate in registration order, and all but satellite changes
 * are also written to the debug log. satelliteCount keeps the used-in-fix count from the latest
 * satellite change until a stop clears it.
 */
package com.welbelio;

import com.amap.api.location.IGnssSatelliteListenerDelegate;
import com.amap.location.api.listener.IGnssSatelliteListener;
import com.amap.location.type.gnss.Satellite;
import com.autonavi.aps.amapapi.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 卫星信号分发
 */
public class GnssSatelliteDispatcher implements IGnssSatelliteListener {
    /**
     * Holds svNumSvUsedInFix from the latest onSatelliteChanged; starts at 0 and returns to 0 on
     * onStopped.
     */
    private int satelliteCount = 0;

    /**
     * Registered delegates in insertion order; addDelegate keeps out duplicates by equals, and a
     * null delegate can be stored but is skipped by every dispatch loop.
     */
    private List<IGnssSatelliteListenerDelegate> delegates = new ArrayList<>();

    /**
     * 单例
     */
    private volatile static GnssSatelliteDispatcher instance;

    /**
     * 获取单例
     */
    public static GnssSatelliteDispatcher getInstance() {
        // Checks again inside the lock so two threads racing past the first check still create
        // only one instance; volatile makes the finished object visible to other threads.
        if (instance == null) {
            synchronized (GnssSatelliteDispatcher.class) {
                if (instance == null) {
                    instance = new GnssSatelliteDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * 禁止外部创建
     */
    private GnssSatelliteDispatcher() {
    }

    /**
     * 获取上次观测到的卫星数量
     */
    public int getSatelliteCount() {
        return satelliteCount;
    }

    @Override
    public void onStarted() {
        DebugUtils.writeCat("GpsLocation | status stopped ");
        if (!delegates.isEmpty()) {
            for (IGnssSatelliteListenerDelegate delegate : delegates) {
                if (delegate != null) {
                    delegate.onStarted();
                }
            }
        }
    }

    @Override
    public void onStopped() {
        DebugUtils.writeCat("GpsLocation | status stopped ");
        satelliteCount = 0;
        if (!delegates.isEmpty()) {
            for (IGnssSatelliteListenerDelegate delegate : delegates) {
                if (delegate != null) {
                    delegate.onStopped();
                }
            }
        }
    }

    @Override
    public void onFirstFix(int i) {
        DebugUtils.writeCat("GpsLocation | first fix ");
        if (!delegates.isEmpty()) {
            for (IGnssSatelliteListenerDelegate delegate : delegates) {
                if (delegate != null) {
                    delegate.onFirstFix(i);
                }
            }
        }
    }

    @Override
    public void onSatelliteChanged(int svNumSvUsedInFix, float snr, List<Satellite> svStatuses) {
        satelliteCount = svNumSvUsedInFix;

        if (!delegates.isEmpty()) {
            for (IGnssSatelliteListenerDelegate delegate : delegates) {
                if (delegate != null) {
                    // A fresh wrapper list is built for each delegate, so each one receives its
                    // own list; with no delegates svStatuses is never read, otherwise a null
                    // svStatuses throws when iterated below.
                    List<com.amap.api.location.GnssSatelliteInfo> aplSatelliteList = new ArrayList<>();

                    for (Satellite satellite : svStatuses) {
                        aplSatelliteList.add(new com.amap.api.location.GnssSatelliteInfo(satellite));
                    }
                    delegate.onSatelliteChanged(svNumSvUsedInFix, snr, aplSatelliteList);
                }
            }
        }
    }

    public void addDelegate(IGnssSatelliteListenerDelegate delegate) {
        if (!delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void removeDelegate(IGnssSatelliteListenerDelegate delegate) {
        delegates.remove(delegate);
    }
}

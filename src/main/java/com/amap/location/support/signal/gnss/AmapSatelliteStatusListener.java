package com.amap.location.support.signal.gnss;

import com.amap.location.support.bean.gnss.AmapSatellite;

import java.util.List;

/**
 * onStarted and onStopped bracket a report; onFirstFix passes the time to first fix in
 * milliseconds.
 */
public interface AmapSatelliteStatusListener {

    /** callback when start satellite status report.*/
    void onStarted();
    /** callback when stop satellite status report.*/
    void onStopped();
    /** callback when obtain first fix.*/
    void onFirstFix(int ttffMills);
    /**
     * Invoked when the status of the satellite changes.
     *
     * @param svCount       The number of satellites in use.
     */
    void onSatelliteChanged(int svCount, float cn0, List<AmapSatellite> satellites);
}

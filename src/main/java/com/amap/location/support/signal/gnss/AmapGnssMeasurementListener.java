package com.amap.location.support.signal.gnss;

import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;

import java.util.List;

/**
 * Each callback delivers a list of measurements with one clock object; status changes arrive on a
 * separate callback.
 */
public interface AmapGnssMeasurementListener {
    /**
     * Invoked when GNSS measurements are received.
     */
    void onGnssMeasurementsReceived(List<AmapGnssMeasurement> measurement,AmapGnssClock clock);

    /**
     * Invoked when the status of the GNSS measurements reporting changes.
     */
    void onStatusChanged(int status);
}

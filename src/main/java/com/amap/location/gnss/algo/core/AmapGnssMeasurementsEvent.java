/*
 * Bundles one batch of GNSS measurements with its receiver clock and stamps it, when the object is
 * built, with the platform's wall-clock time and elapsed-realtime tick. GnssSolver reads these
 * stamps: unixTimeMillis decides which events a batch solve still handles, and tickTime is passed
 * to the native solver.
 */
package com.amap.location.gnss.algo.core;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class AmapGnssMeasurementsEvent implements Serializable {
    private static final long serialVersionUID = 1L;
    public AmapGnssClock clock;

    public boolean isUpLoad;
    public List<AmapGnssMeasurement> measurementList;
    public long tickTime;
    public long unixTimeMillis;

    public AmapGnssMeasurementsEvent(List<AmapGnssMeasurement> measurementList, AmapGnssClock clock) {
        this.clock = clock;
        this.measurementList = measurementList;
        // Both stamps record when this object was built, not the measurements' own timestamps.
        this.unixTimeMillis = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        this.tickTime = AmapContext.getPlatformStatus().getElapsedRealtime();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("[ AmapGnssMeasurementsEvent:\n\n");
        // Needs a non-null clock and measurementList; calling toString on a null clock or
        // iterating a null list throws NullPointerException.
        builder.append(this.clock.toString());
        builder.append("\n");
        Iterator<AmapGnssMeasurement> iterator = this.measurementList.iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().toString());
            builder.append("\n");
        }
        builder.append("]");
        return builder.toString();
    }
}

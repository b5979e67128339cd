/*
 * Bundles a list of per-satellite observations with a GpsTime and a separate count, and renders
 * all three as one string.
 */
package com.amap.location.support.security.gnssrtk;

import java.util.ArrayList;

public class GnssObservation {
    public ArrayList<SatObservation> satObservations = new ArrayList<>();
    public GpsTime gpsTime;
    /**
     * Kept apart from satObservations.size(); nothing here keeps the two in step.
     */
    public int satNums;

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        builder.append("satNums:").append(satNums).append(",");
        // gpsTime starts null, so it must be set before toString is called or this line throws
        // NullPointerException.
        builder.append("gpsTime:").append(gpsTime.toString()).append(",");

        builder.append("satObservations:[");
        for(SatObservation satObservation:satObservations)
        {
            builder.append(satObservation.toString());
        }
        builder.append("]");

        return builder.toString();
    }
}

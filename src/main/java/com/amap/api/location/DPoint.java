/*
 * An immutable latitude and longitude pair, set once in the constructor with no range check.
 */
package com.amap.api.location;

/** A latitude/longitude pair. */
public class DPoint {
    private final double latitude;
    private final double longitude;

    public DPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

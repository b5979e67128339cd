/*
 * Holds one position as longitude, latitude and a float accuracy; getters return the fields
 * unchanged and nothing checks their ranges.
 */
package com.autonavi.aps.protocol.aps.response.model.vo.fields;

/**
 * One position of a reply.
 */
public class LocationInfo {
    public double longitude;
    public double latitude;
    public float accuracy;

    public double getLongitude() { return longitude; }
    public double getLatitude() { return latitude; }
    public float getAccuracy() { return accuracy; }
}

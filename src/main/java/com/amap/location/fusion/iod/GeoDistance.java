/*
 * Approximate flat-earth distance in metres between two longitude/latitude points, using an earth
 * radius that depends on latitude.
 */
package com.amap.location.fusion.iod;

public class GeoDistance {
    static float scale = 0.75f;
    public static String label = "";

    public static double distanceMeters(double lng1, double lat1, double lng2, double lat2) {
        // The radius changes linearly from 6356725 at latitude 90 to 6356725 + 21412 = 6378137 at
        // latitude 0.
        double latRad1 = (((90.0d - lat1) * 21412.0d) / 90.0d) + 6356725.0d;
        // The east-west span is scaled by cos(lat1); degrees are converted with float constants.
        double dx = ((0.017453292f * lng2) - (0.017453292f * lng1)) * (latRad1 * Math.cos((lat1 * 3.1415927f) / 180.0f));
        double dy = ((0.017453292f * lat2) - (0.017453292f * lat1)) * latRad1;
        return Math.pow((dx * dx) + (dy * dy), 0.5d);
    }
}

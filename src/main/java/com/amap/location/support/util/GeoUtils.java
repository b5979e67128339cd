package com.amap.location.support.util;

/**
 * Distances and bearings on the WGS-84 ellipsoid (android.location.Location does the math).
 */
public class GeoUtils {

    /** Distance in metres between two points given in degrees. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        // distanceBetween writes the distance to results[0]. It is computed as a float and widened
        // here.
        android.location.Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    /** Initial bearing in degrees from the first point to the second. */
    public static double bearing(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[2];
        // With two slots, results[1] gets the initial bearing.
        android.location.Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[1];
    }

    /** True when the mobile country code is not one of China's (460, 461). */
    public static boolean mccOutOfCN(int mcc) {
        // Only 460 and 461 count as China, so an unknown mcc such as 0 counts as outside.
        return mcc != 460 && mcc != 461;
    }
}

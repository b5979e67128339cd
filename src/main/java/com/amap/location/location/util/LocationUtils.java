/*
 * Copies fix fields from one AmapLocation into another and checks whether a fix is a usable GPS
 * point. copyLocationWithAttrs first stores the satellite attributes as optional attributes, then
 * does the same field copy as copyLocation.
 */
package com.amap.location.location.util;

import com.amap.location.support.bean.location.AmapLocation;

public class LocationUtils {
    public static void copyLocationWithAttrs(AmapLocation location, short aveSnr, byte satelliteCount, AmapLocation gpsData,
                                             long distance) {
        location.putOptAttr("aveSnr", aveSnr);
        location.putOptAttr("satelliteCount", satelliteCount);
        copyLocation(location, gpsData, distance);
    }

    /**
     * Overwrites time, position, altitude, accuracy, speed and bearing on location with gpsData's
     * values. Other fields of location, such as its provider, are left as they were.
     */
    public static void copyLocation(AmapLocation location, AmapLocation gpsData, long distance) {
        location.setLocationUtcTime(gpsData.getLocationUtcTime());
        location.setLongitude(gpsData.getLongitude());
        location.setLatitude(gpsData.getLatitude());
        location.setAltitude(gpsData.getAltitude());
        location.setAccuracy(gpsData.getAccuracy());
        location.setSpeed(gpsData.getSpeed());
        location.setBearing(gpsData.getBearing());
    }

    /**
     * The provider must be "gps" in any letter case. The bounds are strict, so a latitude of
     * exactly 90.0 or a longitude of exactly -180.0 is rejected.
     */
    public static boolean isValidGpsLocation(AmapLocation gpsLocation) {
        return (gpsLocation != null && "gps".equalsIgnoreCase(gpsLocation.getProvider())
                && (gpsLocation.getLatitude() > -90.0d && gpsLocation.getLatitude() < 90.0d)
                && (gpsLocation.getLongitude() > -180.0d && gpsLocation.getLongitude() < 180.0d));
    }
}

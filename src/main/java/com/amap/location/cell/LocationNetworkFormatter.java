/*
 * Renders a network location as "{longitude,latitude,speed,accuracy,utcTime,type}", or "{}" when
 * the argument is null.
 */
package com.amap.location.cell;

import com.amap.location.support.bean.location.AmapLocationNetwork;

public class LocationNetworkFormatter {
    private static final String[] FIELD_NAMES = {"ENABLE","LAT,","LNG","RADIUS","TYPE"};
    public static String formatNetwork(AmapLocationNetwork locationNetwork) {
        if (locationNetwork == null) {
            return "{}";
        }
        return "{" + locationNetwork.getLongitude() + "," + locationNetwork.getLatitude() + "," + locationNetwork.getSpeed() + "," + locationNetwork.getAccuracy() + "," + locationNetwork.getLocationUtcTime() + "," + locationNetwork.getType() + "}";
    }
}

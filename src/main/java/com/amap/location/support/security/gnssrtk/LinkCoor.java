/*
 * Mutable latitude and longitude pair, set by its constructor and collected by LinkInfo.
 */
package com.amap.location.support.security.gnssrtk;

public class LinkCoor {

    public double lat;
    public double lon;

    public LinkCoor(double lat,double lon)
    {
        this.lat = lat;
        this.lon = lon;
    }
}

/*
 * Turns GPS or network locations, or their comma-separated text, into compact past fixes and
 * compares them by position, radius and type. Rounding the coordinates to whole 1e-7 degrees means
 * toString and makeLocationByText carry a fix across as text without loss, so the copy equals the
 * fix and keeps its time.
 */
package com.amap.location.support.bean.protocal;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;

import java.io.Serializable;

/**
 * A past fix sent along with a network-location request. lon/lat are degrees × 1e7.
 * Text form (toString, read back by makeLocationByText): lon,lat,radius,locType,retype,subretype,time
 */
public class HistoryLocation implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final int TYPE_GPS = 1;
    public static final int TYPE_NETWORK = 2;

    /** degrees × 1e7 */
    public int lon;
    /** degrees × 1e7 */
    public int lat;
    /** metres */
    public int radius;
    /** 1 = GPS, 2 = network */
    public int locType;
    public int retype;
    public int subretype;
    /** wall-clock ms */
    public long time;

    /**
     * Returns null for any location that AmapLocation.isLocationCorrect rejects; otherwise it
     * rounds, e.g. longitude 116.3974321 becomes 1163974321 and accuracy 12.6 becomes radius 13.
     */
    private static HistoryLocation make(AmapLocation location, int locType) {
        if (!AmapLocation.isLocationCorrect(location)) {
            return null;
        }
        HistoryLocation h = new HistoryLocation();
        h.lon = (int) Math.round(location.getLongitude() * 1e7);
        h.lat = (int) Math.round(location.getLatitude() * 1e7);
        h.radius = Math.round(location.getAccuracy());
        h.locType = locType;
        h.retype = location.getType();
        h.subretype = location.getSubType();
        h.time = location.getLocationUtcTime();
        return h;
    }

    public static HistoryLocation makeLocationByGpsLocation(AmapLocation location) {
        return make(location, TYPE_GPS);
    }

    public static HistoryLocation makeLocationByNetworkLocation(AmapLocationNetwork location) {
        return make(location, TYPE_NETWORK);
    }

    /** Reads what toString() writes; null when the text does not parse. */
    public static HistoryLocation makeLocationByText(String text) {
        if (text == null) {
            return null;
        }
        // Exactly seven fields are needed; split drops trailing empty strings, so "1,2,3,4,5,6,"
        // yields six parts and returns null, and trim clears only outer whitespace, so a field
        // with spaces fails parsing.
        String[] parts = text.trim().split(",");
        if (parts.length != 7) {
            return null;
        }
        try {
            HistoryLocation h = new HistoryLocation();
            h.lon = Integer.parseInt(parts[0]);
            h.lat = Integer.parseInt(parts[1]);
            h.radius = Integer.parseInt(parts[2]);
            h.locType = Integer.parseInt(parts[3]);
            h.retype = Integer.parseInt(parts[4]);
            h.subretype = Integer.parseInt(parts[5]);
            h.time = Long.parseLong(parts[6]);
            return h;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** metres */
    public double distanceTo(HistoryLocation other) {
        float[] result = new float[1];
        // Converts back to degrees for Location.distanceBetween, which writes the distance in
        // metres into result[0].
        android.location.Location.distanceBetween(lat / 1e7, lon / 1e7, other.lat / 1e7, other.lon / 1e7, result);
        return result[0];
    }

    /** Same place, radius and type; the time is left out, so a repeated fix counts as present. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HistoryLocation)) {
            return false;
        }
        HistoryLocation h = (HistoryLocation) o;
        return lon == h.lon && lat == h.lat && radius == h.radius && locType == h.locType
                && retype == h.retype && subretype == h.subretype;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, leaving out time, so equal fixes hash
        // alike.
        int result = lon;
        result = 31 * result + lat;
        result = 31 * result + radius;
        result = 31 * result + locType;
        result = 31 * result + retype;
        return 31 * result + subretype;
    }

    @Override
    public String toString() {
        return lon + "," + lat + "," + radius + "," + locType + "," + retype + "," + subretype + "," + time;
    }
}

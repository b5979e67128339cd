/*
 * Holds a version, a count, per-key ApStat records, an optional network fix and two text buffers,
 * and renders them all as one '@'-separated string inside braces.
 */
package com.amap.location.e.a.cache;

import com.amap.location.support.bean.location.AmapLocationNetwork;

import java.util.HashMap;

public class ApCache {
    public int version = 0;
    public HashMap<Long, ApStat> entries = new HashMap<Long, ApStat>();
    public int count = 0;

    public AmapLocationNetwork network;
    public StringBuilder cells = new StringBuilder();
    public StringBuilder wifis = new StringBuilder();

    @Override
    public String toString() {
        // Latitude and longitude fall back to 0.0 when no network fix is attached, so toString
        // never dereferences a null network.
        double jzLat = 0d;
        double jzLon = 0d;
        if (network != null) {
            jzLat = network.getLatitude();
            jzLon = network.getLongitude();
        }
        return "{" +
                version +
                '@' +
                wifis +
                '@' +
                count +
                '@' +
                cells +
                '@' +
                jzLat +
                '@' +
                jzLon +
                '@' +
                entries.toString() + '}';
    }
}

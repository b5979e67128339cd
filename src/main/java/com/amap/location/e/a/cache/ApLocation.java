/*
 * Bundles one location record's flags and counters with an optional network fix. Callers set used,
 * lastTime and network after construction, and toString renders a compact '@'-separated summary.
 */
package com.amap.location.e.a.cache;

import com.amap.location.support.bean.location.AmapLocationNetwork;

public class ApLocation {
    public boolean enabled;
    public String name;
    public long time;
    public int level;
    public int type;
    public int count;
    public int quality;

    public boolean used = false;
    public long lastTime;
    public AmapLocationNetwork network;

    /**
     * Sets only the seven constructor fields, so used starts false, lastTime starts at 0 and
     * network starts as null.
     */
    public ApLocation(boolean enabled, String name, long time, int level, int type, int count, int quality) {
        this.enabled = enabled;
        this.name = name;
        this.time = time;
        this.level = level;
        this.type = type;
        this.count = count;
        this.quality = quality;
    }

    @Override
    public String toString() {
        double jzLat = 0d;
        double jzLon = 0d;
        if (network != null) {
            jzLat = network.getLatitude();
            jzLon = network.getLongitude();
        }

        // time and count are left out of this summary, and the coordinates read 0.0 when network
        // is null.
        return "{" +
                enabled +
                '@' + name + '@' + level + '@' + type + '@' + quality +
                '@' + used + '@' + lastTime + '@' +
                jzLat + '@' + jzLon + '}';
    }
}

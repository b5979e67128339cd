/*
 * Mutable per-entry statistics, the value type of ApCache.entries. Its toString lists every field
 * in declaration order, separated by '@' and wrapped in braces.
 */
package com.amap.location.e.a.cache;

public class ApStat {
    public long firstSeen;
    public long lastSeen;
    public int hits;
    public float accuracy;
    public boolean stable;
    public int rssi;
    public int weight;
    public int score;
    public boolean sent;
    public long updateTime;

    @Override
    public String toString() {
        return "{" +
                firstSeen +
                '@' +
                lastSeen +
                '@' +
                hits +
                '@' +
                accuracy +
                '@' +
                stable +
                '@' +
                rssi +
                '@' +
                weight +
                '@' +
                score +
                '@' +
                sent +
                '@' +
                updateTime + '}';
    }
}

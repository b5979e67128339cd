/*
 * Holds at most ten network locations keyed by long, plus a set of IDs, a last-time value starting
 * at -1 and a dirty flag.
 */
package com.amap.location.networklocator.utils;

import com.amap.location.support.bean.location.AmapLocationNetwork;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class LocationCache {

    private static final int MAX_SIZE = 10;

    private long lastTime = -1;
    private boolean dirty = false;

    private HashSet<Long> ids = new HashSet<>();
    /**
     * The map keeps insertion order. After each put that takes it past ten entries, the oldest
     * inserted entry is evicted.
     */
    private LinkedHashMap<Long, AmapLocationNetwork> cache =
            new LinkedHashMap<Long, AmapLocationNetwork>(MAX_SIZE) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, AmapLocationNetwork> eldest) {
            return size() > MAX_SIZE;
        }
    };
}

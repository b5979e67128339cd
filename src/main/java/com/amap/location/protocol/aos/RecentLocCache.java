package com.amap.location.protocol.aos;

import com.amap.location.support.bean.location.AmapLocation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The device's most recent locations, sent with location requests as its track.
 */
public class RecentLocCache {
    private static final int MAX_SIZE = 10;

    private static final RecentLocCache INSTANCE = new RecentLocCache();

    private final LinkedList<AmapLocation> locations = new LinkedList<>();

    private AmapLocation lastGpsLoc;

    public static RecentLocCache getInstance() {
        return INSTANCE;
    }

    /**
     * Only the newest entry is compared, by reference, so an equal but different object is still
     * added.
     */
    public synchronized void add(AmapLocation location) {
        // The same fix may be handed in twice (the engine and NetworkLocator both add it).
        if (location == null || (!locations.isEmpty() && locations.getFirst() == location)) {
            return;
        }
        if ("gps".equals(location.getProvider())) {
            // lastGpsLoc outlives the fix's eviction from the list.
            lastGpsLoc = location;
        }
        locations.addFirst(location);
        // Holds at most 10: the 11th add drops the oldest.
        if (locations.size() > MAX_SIZE) {
            locations.removeLast();
        }
    }

    public synchronized AmapLocation getLastGpsLoc() {
        return lastGpsLoc;
    }

    /**
     * The newest count locations, newest first.
     */
    public synchronized List<AmapLocation> getRecentLocations(int count) {
        // Returns a copy, so later adds don't show through. A negative count gives an empty list,
        // and a count above the size gives all entries.
        return new ArrayList<>(locations.subList(0, Math.max(0, Math.min(count, locations.size()))));
    }
}

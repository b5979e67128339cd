package com.welbelio;

import com.amap.api.location.AMapLocation;

/** The fix that waits for its address: the newest one put, until it is removed or cleared. */
public class LocationCache {
    private CacheEntry latest;

    public static class CacheEntry {
        private final AMapLocation location;

        CacheEntry(AMapLocation location) {
            this.location = location;
        }

        public AMapLocation getLocation() {
            return location;
        }
    }

    public synchronized void put(AMapLocation location) {
        // Replaces any earlier entry with a new one, even for the same location, so an entry taken
        // before this no longer removes.
        latest = new CacheEntry(location);
    }

    public synchronized CacheEntry getLatest() {
        return latest;
    }

    /** Takes the entry out; false when it was no longer the one cached. */
    public synchronized boolean remove(CacheEntry entry) {
        // Compared by identity: an entry from before a later put or a clear is refused.
        if (entry == null || entry != latest) {
            return false;
        }
        latest = null;
        return true;
    }

    public synchronized void clear() {
        latest = null;
    }
}

package com.amap.location.cache;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.wifi.AmapWifi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * AmapWifi list filter
 *
 */
public class WifiListFilter {

    /**
     * Raw list from the last accepted scan, used for the overlap check on the next scan.
     */
    private List<AmapWifi> cachedWifis = new ArrayList<AmapWifi>();

    // gps location
    private AmapLocation lastLocation;
    /**
     * Reused output list. Callers get the same instance on every call, and its contents are
     * replaced on each update.
     */
    private ArrayList<AmapWifi> output = new ArrayList<AmapWifi>();

    /**
     * if should update wifi list
     *
     * @param location    gps location
     * @param wifis       scanned wifis
     * @param wifiScanned if wifi was scanned
     * @param wifiTime    scan time
     * @param dtNow       current time
     * @return if should update
     */
    private boolean shouldUpdate(AmapLocation location, List<AmapWifi> wifis, boolean wifiScanned, long wifiTime, long dtNow) {
        // A list is only accepted if it was scanned, is recent and is non-empty. After that, a
        // first fix or a move accepts it, and otherwise it must differ enough from the cached
        // scan.
        if (!wifiScanned) {
            return false;
        }
        if (!isRecent(location, wifiTime, dtNow)) {
            return false;
        }
        if (!(wifis != null && wifis.size() > 0)) {
            return false;
        }

        if (lastLocation != null) {
            if (isMoved(location)) {
                return true;
            }
        } else {
            // first fix
            return true;
        }

        return !overlaps(wifis, cachedWifis, 0.5);
    }

    /**
     * check if wifi is in the allowed time ago
     */
    private boolean isRecent(AmapLocation location, long wifiTime, long dtNow) {
        boolean positiveResult = false;

        // Window in milliseconds. A wifiTime of zero or less is never recent.
        int outDate = 3500;
        // if user moving fast, limit the time
        if (location.getSpeed() >= 10) {
            outDate = 2000;
        }
        if (wifiTime > 0) {
            positiveResult = dtNow - wifiTime < outDate;
        }

        return positiveResult;
    }

    /**
     * if user moved
     */
    private boolean isMoved(AmapLocation location) {
        float threshold;
        // Movement threshold in metres grows with speed: over 10 gives 200 m, over 2 gives 50 m,
        // otherwise 10 m.
        if (location.getSpeed() > 10) {
            threshold = 200;
        } else if (location.getSpeed() > 2) {
            threshold = 50;
        } else {
            threshold = 10;
        }

        return location.distanceTo(lastLocation) > threshold;
    }

    /**
     * check if twice the count of shared macs reaches the given share of both list sizes
     */
    private boolean overlaps(List<AmapWifi> l1, List<AmapWifi> l2, double quoted) {
        if (l1 == null || l2 == null) {
            return false;
        }
        int count = l1.size() + l2.size();
        List<AmapWifi> small, large;
        if (l1.size() > l2.size()) {
            large = l1;
            small = l2;
        } else {
            large = l2;
            small = l1;
        }
        int repeat = 0;
        HashMap<Long, Integer> repo = new HashMap<Long, Integer>(large.size());
        for (AmapWifi wifi : large) {
            repo.put(wifi.mac, 1);
        }
        for (AmapWifi wifi : small) {
            Integer cloned = repo.get(wifi.mac);
            if (cloned != null) {
                repeat++;
            }
        }
        // Lists of 10 and 6 sharing 4 macs give 8 >= 16 × 0.5, so they overlap. The larger list is
        // the one hashed.
        return (repeat * 2.0) >= (count * quoted);
    }

    /**
     * keep one wifi for each mac
     */
    private List<AmapWifi> dedupeByMac(List<AmapWifi> rawList) {
        List<AmapWifi> ret = new ArrayList<AmapWifi>();

        HashMap<Long, AmapWifi> localbuff = new HashMap<Long, AmapWifi>();
        AmapWifi wifi;
        for (int i = 0; i < rawList.size(); ++i) {
            wifi = rawList.get(i);
            // Entries with equal mac overwrite each other, so the last one in the list wins.
            // Output order is the map's order until it is sorted.
            localbuff.put(wifi.mac, wifi);
        }

        ret.addAll(localbuff.values());
        return ret;
    }

    private List<AmapWifi> sortByRssi(List<AmapWifi> list) {
        Collections.sort(list, new Comparator<AmapWifi>() {
            @Override
            public int compare(AmapWifi w1, AmapWifi w2) {
                // Descending order, strongest signal first.
                return w2.rssi - w1.rssi;
            }
        });
        return list;
    }

    /**
     * filter the wifi list before cached
     *
     * @param location gps location
     * @return wifi list for cached
     */
    List<AmapWifi> filter(AmapLocation location, List<AmapWifi> wifis, boolean wifiScanned, long wifiTime, long dtNow) {
        if (!shouldUpdate(location, wifis, wifiScanned, wifiTime, dtNow)) {
            return null;
        }

        // Output is filled before the cache is replaced. The cache keeps the raw, unfiltered list.
        fillWifis(output, wifis);
        cachedWifis.clear();
        cachedWifis.addAll(wifis);

        lastLocation = location;
        return output;
    }

    /**
     * fill output with copies of at most 40 wifis, strongest first, ssid cut to 32 chars
     */
    public void fillWifis(List<AmapWifi> output, List<AmapWifi> wifis) {
        output.clear();
        if (wifis == null) {
            return;
        }
        List<AmapWifi> wifisCal = sortByRssi(dedupeByMac(wifis));

        int maxWifiCount = Math.min(wifisCal.size(), 40);

        int i = 0;
        AmapWifi wifi;

        AmapWifi outWifi;
        String ssid;
        for (i = 0; i < maxWifiCount; ++i) {
            wifi = wifisCal.get(i);
            // Copies are changed, so the caller's wifi objects keep their full ssid.
            outWifi = wifi.clone();

            ssid = outWifi.ssid;
            // A null ssid becomes empty. Longer ones are cut to their first 32 characters.
            ssid = ssid != null ? ssid.substring(0, Math.min(32, ssid.length())) : "";

            outWifi.ssid = ssid;

            output.add(outWifi);
        }

    }
}

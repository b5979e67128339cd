/*
 * Estimates a network location offline from cached cell and Wi-Fi records, and learns new records
 * from fixes that arrive from elsewhere. locate filters fresh, valid cells into main and neighbor
 * key lists and weighs each cell by signal strength. It then queries the cache with those keys
 * plus the strongest recent Wi-Fi keys and averages the matching records into a fix. Neighbor
 * cells are tried only when main cells fail and the caller accepts a minimum accuracy above 1000.
 * learnFromLocation stores one record per fresh cell carrying the fix coordinates. Both paths
 * share coordScale for the degree-to-integer conversion and signalWeight for quality, and cache
 * pruning runs at construction and periodically during learning.
 */
package com.amap.location.offline;

import com.amap.location.cache.db.LocationCacheDatabase;
import com.amap.location.cache.model.LocationRecord;
import com.amap.location.cell.CellKeyBuilder;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MiniOfflineCore {

    /**
     * Degrees are stored as integers multiplied by this factor: 39.9087654 becomes 39908765 after
     * rounding, and dividing by it restores degrees.
     */
    private double coordScale = 1E6;

    /**
     * Counts learnFromLocation saves so overflow pruning can run periodically at the end of that
     * method.
     */
    private int updateCounter = 0;

    private WifiRssiComparator wifiComparator = new WifiRssiComparator();
    private int sequence = 0;

    /**
     * Prunes expired and overflowing cache entries once, when the core is built;
     * OfflineCoreManager builds it lazily on first use.
     */
    public MiniOfflineCore() {
        LocationCacheDatabase.getInstance().deleteExpired();
        LocationCacheDatabase.getInstance().deleteOverflow();
    }

    /**
     * Returns a weighted mean of record coordinates, where each record weighs its cell's signal
     * weight from quality plus its stored confidence. For example, weights 60 and 40 at latitudes
     * 39.9 and 40.0 give (60*39.9 + 40*40.0)/100 = 39.94. Each record id is expected to be a cell
     * key that locate put into quality. The reported accuracy is simply the caller's minAccuracy,
     * and a total weight of zero yields null.
     */
    private AmapLocationNetwork buildNetworkLocation(HashMap<Long, Integer> quality, List<LocationRecord> records, int minAccuracy) {
        if (records == null || records.size() < 0) {
            return null;
        }

        int totalWeight = 0;
        double avgLat = 0;
        double avgLng = 0;

         for (LocationRecord fixedPosition : records) {
             int weight = quality.get(fixedPosition.id) + fixedPosition.confidence;
             totalWeight += weight;
             avgLat += weight * ((double)fixedPosition.lat / coordScale);
             avgLng += weight * ((double)fixedPosition.lng / coordScale);
        }

        if (totalWeight == 0) {
            return null;
        }

        AmapLocationNetwork l = new AmapLocationNetwork();
        l.setLocationUtcTime(AmapContext.getPlatformStatus().getCurrentTimeMillis());
        l.setCoord(String.valueOf(0));
        l.setCacheType("mini");
        l.setLongitude(avgLng / totalWeight);
        l.setLatitude(avgLat / totalWeight);
        l.setAccuracy(minAccuracy);

        return l;
    }

    /**
     * Maps signal strength to a weight from 10 to 100 along ss + 130, clamped at -120 and -30; for
     * example, -80 gives 50. The value 99 is handled separately and weighs only 1.
     */
    private int signalWeight(int ss) {
        if (ss == 99) {
            return 1;
        } else if (ss <= -120) {
            return 10;
        } else if (ss >= -30) {
            return 100;
        } else {
            return ss + 130;
        }
    }

    /**
     * Orders Wi-Fi scans by descending RSSI, so the strongest access point sorts first.
     */
    private static class WifiRssiComparator implements Comparator {

        public int compareRssi(AmapWifi src, AmapWifi dst) {
            return Integer.compare(dst.rssi, src.rssi);
        }

        @Override
        public int compare(Object src, Object dst) {
            return compareRssi((AmapWifi)src, (AmapWifi)dst);
        }
    }

    /**
     * Returns cache keys for at most 30 of the strongest Wi-Fi scans seen within
     * OfflineConfig.wifiMaxAgeMillis; a null fps or an empty scan list gives an empty list, not
     * null.
     */
    private List<Long> wifiMacKeys(AmapFps fps) {

        List<Long> keys = new ArrayList<>();

        if (fps == null || fps.wifis.size() <= 0) {
            return keys;
        }

        List<AmapWifi> wifis = new ArrayList<>();
        for (AmapWifi wifi : fps.wifis) {
            int wifiAge = (int) (AmapContext.getPlatformStatus().getCurrentTimeMillis() - wifi.lastUpdateUtcMills);
            if (wifiAge < OfflineConfig.wifiMaxAgeMillis) {
                wifis.add(wifi);
            }
        }


        // sort wifi
        Collections.sort(wifis, wifiComparator);

        // The cap is applied before key conversion, so dropped MACs can leave fewer than 30 keys.
        int std = Math.min(wifis.size(), 30);

        for (int i = 0; i < std; i++) {
            AmapWifi wifi = wifis.get(i);
            long key = CellKeyBuilder.encodeMacFromLong(wifi.mac);
            // Macs that cannot be converted come back as -1 and are dropped.
            if (key == -1) {
                continue;
            }
            keys.add(key);
        }
        return keys;
    }

    /**
     * Joins the Wi-Fi keys with commas, so [12, 34] becomes "12,34"; with no keys the result is an
     * empty string, never null.
     */
    private String wifiKeyString(AmapFps fps) {
        String ret = null;
        List<Long> wifis = wifiMacKeys(fps);
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < wifis.size(); i++) {
            s.append(wifis.get(i));
            if (i < wifis.size() - 1) {
                s.append(",");
            }
        }
        ret = s.toString();

        return ret;
    }

    /**
     * Returns a fix averaged from cache records. It returns null when there are no cells, when
     * nothing in the cache matches, or when any error occurs.
     */
    public AmapLocationNetwork locate(AmapFps fps, int minAccuracy) {
        if (fps == null) {
            return null;
        }

        try {
            if (fps.cells == null || fps.cells.size() <= 0) {
                return null;
            }
            AmapContext.getPlatformStatus().getElapsedRealtime();


            // Holds the signal weight per cell key, which buildNetworkLocation reads later; a
            // repeated key keeps the last cell's weight.
            HashMap<Long, Integer> quality = new HashMap<>();

            String mainCells = "";
            String neighborCells = "";
            for (AmapCell cell : fps.cells) {
                if (cell == null) {
                    continue;
                }
                if (!cell.valid()) {
                    continue;
                }

                // Cells older than OfflineConfig.cellMaxAgeMillis (ten minutes by default) are
                // ignored.
                long cellAge = AmapContext.getPlatformStatus().getCurrentTimeMillis() - cell.lastUpdateUtcMills;
                if (cellAge > OfflineConfig.cellMaxAgeMillis) {
                    continue;
                }

                long nazKey = CellKeyBuilder.encodeMac(cell.getKey());
                String strNaz = String.valueOf(nazKey);

                // Main and neighbor keys go into separate comma-separated lists, so the neighbor
                // cells can serve as a fallback.
                if (cell.main) {
                    mainCells += ((TextUtils.isEmpty(mainCells) ? "" : ",") + strNaz);
                } else {
                    neighborCells += ((TextUtils.isEmpty(neighborCells) ? "" : ",") + strNaz);
                }

                quality.put(nazKey, signalWeight(cell.signalStrength));
            }

            List<Long> wifiKeys = wifiMacKeys(fps);

            AmapLocationNetwork location = null;
            List<LocationRecord> intersectRecords = null;
            if (!TextUtils.isEmpty(mainCells)) {
                // Main cells are matched together with the current Wi-Fi keys, with a limit of 100
                // records.
                intersectRecords = LocationCacheDatabase.getInstance().queryRecords(mainCells, wifiKeys, 100);

                if (intersectRecords.size() > 0) {
                    location = buildNetworkLocation(quality, intersectRecords, minAccuracy);
                }
            }

            // usage statistics: located from main cells
            if (location != null) {
                UpTunnel.addCount(100807);
            }

            // fall back to neighbor cells, limit depends on the requested accuracy
            if (location == null && minAccuracy > 1000 && !TextUtils.isEmpty(neighborCells)) {
                int reqCnt = 0;
                if (minAccuracy <= 1500) {
                    reqCnt = OfflineConfig.nearCellLimit;
                    UpTunnel.addCount(100812);
                } else if (minAccuracy <= 2000){
                    reqCnt = OfflineConfig.midCellLimit;
                    UpTunnel.addCount(100813);
                } else if (minAccuracy <= 3000) {
                    reqCnt = OfflineConfig.farCellLimit;
                    UpTunnel.addCount(100814);
                }
                else {
                    UpTunnel.addCount(100815);
                }

                intersectRecords = LocationCacheDatabase.getInstance().queryRecords(neighborCells, wifiKeys, reqCnt);
                if (intersectRecords.size() > 0) {
                    location = buildNetworkLocation(quality, intersectRecords, minAccuracy);
                }

                // The success counter identifies the tier by which config limit reqCnt equals.
                if (location != null) {
                    if (reqCnt == OfflineConfig.nearCellLimit) {
                        UpTunnel.addCount(100808);
                    }
                    else if (reqCnt == OfflineConfig.midCellLimit) {
                        UpTunnel.addCount(100809);
                    }
                    else if (reqCnt == OfflineConfig.farCellLimit) {
                        UpTunnel.addCount(100810);
                    }
                    else {
                        UpTunnel.addCount(100811);
                    }
                }
            }

            return location;
        } catch (Throwable e) {
            // Any Throwable is logged and turned into a null result instead of being propagated.
            ALLog.e("MiniOfflineCore", e);
            return null;
        }
    }

    /**
     * Stores the fix as a cache record for each fresh, valid cell. Input is skipped when there are
     * no cells or more than 100, when the location is null, when the retype is "14" or "4", or
     * when the accuracy is above 550.
     */
    public void learnFromLocation(AmapFps fps, AmapLocationNetwork location) {
        if (fps == null) {
            return;
        }

        try {

            if (fps.cells == null || fps.cells.size() <= 0) {
                return;
            }

            if (location == null) {
                return;
            }

            if (fps.cells.size() > 100) {
                return;
            }

            if ("14".equals(location.getRetype())) {
                return;
            }

            if ("4".equals(location.getRetype())) {
                return;
            }

            if (location.getAccuracy() > 550) {
                return;
            }

            // Keyed by cell key, so a duplicate cell keeps only its last record.
            HashMap<Long, LocationRecord> records = new HashMap<>();

            // The same Wi-Fi key string is attached to every record from this scan.
            String wifis = wifiKeyString(fps);
            String cellsIds = "";

            for (AmapCell cell : fps.cells) {
                if (cell == null) {
                    continue;
                }
                if (!cell.valid()) {
                    continue;
                }

                long cellAge = AmapContext.getPlatformStatus().getCurrentTimeMillis() - cell.lastUpdateUtcMills;
                if (cellAge > OfflineConfig.cellMaxAgeMillis) {
                    continue;
                }

                long cellId = CellKeyBuilder.encodeMac(cell.getKey());
                cellsIds += ((TextUtils.isEmpty(cellsIds) ? "" : ",") + String.valueOf(cellId));

                // Coordinates are rounded to integers through coordScale, the time is kept in
                // whole seconds, and the accuracy is truncated to an int.
                int lat = (int) Math.round(location.getLatitude() * coordScale);
                int lng = (int) Math.round(location.getLongitude() * coordScale);
                long locationUtcSeconds = location.getLocationUtcTime() / 1000;
                int signalQuality = signalWeight(cell.signalStrength);
                int acc = (int) location.getAccuracy();
                LocationRecord r = new LocationRecord(cell.main, false, cellId, lat, lng, acc, signalQuality, wifis, locationUtcSeconds);
                records.put(cellId, r);
            }

            // markExisting receives the id list only when at least one cell passed the filters;
            // saveRecords is still called when the map is empty.
            if (!TextUtils.isEmpty(cellsIds)) {
                LocationCacheDatabase.getInstance().markExisting(cellsIds, records);
            }
            LocationCacheDatabase.getInstance().saveRecords(records);

            // The post-increment compares the old value, so overflow pruning runs on the 102nd
            // save and then every 102 saves.
            if (updateCounter++ > 100) {
                updateCounter = 0;
                LocationCacheDatabase.getInstance().deleteOverflow();
            }
        } catch (Exception e) {
            // Failures are logged and the update is abandoned.
            ALLog.e("MiniOfflineCore", e);
        }
    }
}

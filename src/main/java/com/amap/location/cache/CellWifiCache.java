package com.amap.location.cache;

import com.amap.location.collection.sample.CollectThresholds;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.wifi.AmapWifi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Remembers the cells of the last fingerprint, so that a sample carries the cells seen now and the
 * ones that have gone since (stale cells, with the time they were last seen).
 */
public class CellWifiCache {

    public static class CacheResult {
        // operator of the serving network
        public String id;
        // radio network type
        public int version;
        public List<AmapCell> cells;
        public List<AmapCell> staleCells;
        // Wi-Fi kept with the cells; this cache keeps none, so it stays null
        public List<AmapWifi> wifis;
    }

    /**
     * Keyed by AmapCell.getKey(). It holds the set from the last call that had cells.
     */
    private Map<String, AmapCell> lastCells = new HashMap<>();

    /**
     * Returns null when there are no cells (airplane mode among them), or, with the "filtercell"
     * switch on, when the cells are the same as last time.
     */
    CacheResult query(AmapLocation location, boolean airplaneMode, byte cellType, String provider, List<AmapCell> cells) {
        // An empty or airplane-mode scan leaves lastCells as it was, so the next scan is compared
        // with the set from before the gap.
        if (airplaneMode || cells == null || cells.isEmpty()) {
            return null;
        }
        Map<String, AmapCell> current = new HashMap<>();
        for (AmapCell cell : cells) {
            // Cells with the same key collapse to the last one here, though result.cells keeps
            // every entry of the list.
            current.put(cell.getKey(), cell);
        }
        // Only keys are compared, so a change in signal alone counts as the same. lastCells is
        // still replaced so that the newest cell objects are kept.
        if (CollectThresholds.filterCell && current.keySet().equals(lastCells.keySet())) {
            lastCells = current;
            return null;
        }
        CacheResult result = new CacheResult();
        result.id = provider == null ? "" : provider;
        result.version = cellType;
        result.cells = new ArrayList<>(cells);
        result.staleCells = new ArrayList<>();
        for (Map.Entry<String, AmapCell> e : lastCells.entrySet()) {
            if (!current.containsKey(e.getKey())) {
                result.staleCells.add(e.getValue());
            }
        }
        lastCells = current;
        return result;
    }
}

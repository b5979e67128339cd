/*
 * Keeps the last known strength per key for cell and Wi-Fi signals separately, and reports how
 * long ago each entry's time was set. Each update builds the next map in a back buffer from the
 * current map and the new records, then swaps the two, so keys missing from a scan drop out. A
 * read returns a signed age in seconds. It is positive once a key has appeared or changed after an
 * earlier scan, and negative for keys seen only unchanged since the scan that seeded an empty map.
 */
package com.amap.location.signal.cache;

import com.amap.location.support.AmapContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信号缓存
 *
 */
public class SignalCache {

    private static volatile SignalCache instance;
    private static Object instanceLock = new Object();

    public static SignalCache getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new SignalCache();
                }
            }
        }
        return instance;
    }

    private SignalCache() {
        cellMap = new HashMap<Long, Entry>();
        cellBackMap = new HashMap<Long, Entry>();
        wifiMap = new HashMap<Long, Entry>();
        wifiBackMap = new HashMap<Long, Entry>();
    }

    /**
     * An empty current map, as on the first scan or after clear, seeds entries with changed false.
     * Otherwise an existing entry is reused and keeps its time and flag unless its strength
     * differs. Entries are shared with the old map, which the caller clears afterwards.
     */
    private void updateEntries(List<SignalRecord> records, Map<Long, Entry> entryMap, Map<Long, Entry> inactiveMap) {
        long now = currentTime();
        if (entryMap.size() == 0) {
            for (SignalRecord r : records) {
                Entry recordEntry = new Entry();
                recordEntry.signal = r.getStrength();
                recordEntry.time = r.getTime();
                recordEntry.changed = false;
                inactiveMap.put(r.getKey(), recordEntry);
            }
        } else {
            //使用变化量来计算
            for (SignalRecord r : records) {
                long key = r.getKey();
                Entry entry = entryMap.get(key);
                if (entry == null) {
                    //新数据
                    entry = new Entry();
                    entry.signal = r.getStrength();
                    entry.time = r.getTime();
                    entry.changed = true;
                } else {
                    int signal = r.getStrength();
                    if (entry.signal != signal) {
                        entry.signal = signal;
                        entry.time = r.getTime();
                        entry.changed = true;
                    }
                }
                inactiveMap.put(key, entry);
            }
        }
    }

    private short getStrength(Map<Long, Entry> entryMap, long key) {
        synchronized (entryMap) {
            Entry entry = entryMap.get(key);
            if (entry == null) {
                return 0;
            }
            long now = currentTime();

            // Age in seconds, clamped to 1..32767 and negated when unchanged; e.g. an entry set
            // 90,500 ms ago gives 90, and one set 10 ms ago gives 1.
            int value = (int) Math.max(1, Math.min(Short.MAX_VALUE, (now - entry.time) / 1000));
            return (short) (entry.changed ? value : -value);
        }
    }

    private static long currentTime() {
        return AmapContext.getPlatformStatus().getCurrentTimeMillis();
    }

    private Map<Long, SignalCache.Entry> cellMap;
    private Map<Long, SignalCache.Entry> cellBackMap;
    private Map<Long, SignalCache.Entry> wifiMap;
    private Map<Long, SignalCache.Entry> wifiBackMap;
    private Object cellLock = new Object();
    private Object wifiLock = new Object();

    void clear() {
        synchronized (cellLock) {
            cellMap.clear();
        }
        synchronized (wifiLock) {
            wifiMap.clear();
        }
    }

    void updateCellRecords(List<SignalRecord> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        synchronized (cellLock) {
            updateEntries(records, cellMap, cellBackMap);
            // The swap makes the rebuilt map current; clearing the old one readies it as the next
            // back buffer.
            Map<Long, SignalCache.Entry> tmp = cellMap;
            cellMap = cellBackMap;
            cellBackMap = tmp;
            cellBackMap.clear();
        }
    }

    short getCellStrength(long key) {
        return getStrength(cellMap, key);
    }

    void updateWifiRecords(List<SignalRecord> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        synchronized (wifiLock) {
            updateEntries(records, wifiMap, wifiBackMap);
            Map<Long, SignalCache.Entry> tmp = wifiMap;
            wifiMap = wifiBackMap;
            wifiBackMap = tmp;
            wifiBackMap.clear();
        }
    }

    short getWifiStrength(long key) {
        return getStrength(wifiMap, key);
    }

    /**
     * Last strength, the record time of the first sighting or last change, and whether the key was
     * new or changed after an earlier scan.
     */
    private static class Entry {
        int signal;
        long time;
        boolean changed;
    }
}

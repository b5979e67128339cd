package com.amap.location.offline2.locate.db;

import com.amap.location.e.a.cache.ApCache;
import com.amap.location.e.a.cache.ApLocation;
import com.amap.location.e.a.cache.ApStat;
import com.amap.location.support.AmapContext;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.db.IDbHelper;
import com.amap.location.support.db.OnInitDbListener;
import com.amap.location.support.log.ALLog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * The downloaded offline data. POS holds one position per cell (key "mcc:mnc:lac:cid") or access
 * point (its encoded MAC as text): encoded lng/lat as NativeCore.ce gives them, accuracy in
 * metres, confidence (0 once a correction flagged it), the time it expires and the time it was
 * last used. COR holds the corrections until they are uploaded.
 */
public class ApDatabase {
    private static final String TAG = "ApDatabase";
    private static final String[] POS_COLUMNS = {"id", "lng", "lat", "acc", "conf"};

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile ApDatabase instance;
    private final IDbHelper dbHelper;
    /**
     * Ids used since the last flush. The set drops duplicates, so each row is written once per
     * flush.
     */
    private final Set<String> usedIds = new LinkedHashSet<>();

    public static ApDatabase getInstance() {
        if (instance == null) {
            synchronized (ApDatabase.class) {
                if (instance == null) {
                    instance = new ApDatabase();
                }
            }
        }
        return instance;
    }

    private ApDatabase() {
        // offline2.db, schema version 1.
        dbHelper = AmapContext.getDbManager().getDbHelper("offline2.db", 1);
        dbHelper.initDb(new OnInitDbListener() {
            @Override
            public void onCreate() {
                // used defaults to 0, so rows never used sort last in trim and are dropped first.
                dbHelper.createTable("CREATE TABLE IF NOT EXISTS POS (id TEXT PRIMARY KEY, lng INTEGER, lat INTEGER, "
                        + "acc INTEGER, conf INTEGER, expire INTEGER, used INTEGER DEFAULT 0);");
                // id is the key, so each id holds one correction. sent is 0 until an upload gets
                // HTTP 200.
                dbHelper.createTable("CREATE TABLE IF NOT EXISTS COR (id TEXT PRIMARY KEY, lng INTEGER, lat INTEGER, "
                        + "acc INTEGER, time INTEGER, sent INTEGER DEFAULT 0);");
            }

            @Override
            public void onUpgrade(int oldVersion, int newVersion) {
            }

            @Override
            public void onDowngrade(int oldVersion, int newVersion) {
            }
        });
    }

    /**
     * Wall-clock milliseconds; expire and used are compared with this value.
     */
    private static long now() {
        return AmapContext.getPlatformStatus().getCurrentTimeMillis();
    }

    /**
     * The cell's stored position, found by its text key; a cell without valid data comes back
     * disabled, keeping its key.
     */
    public synchronized ApLocation loadLocation(String cellKey, long encKey) {
        // Expired rows are not returned, so an expired cell reads as missing.
        List<Row> rows = queryPositions(new String[]{cellKey});
        if (rows.isEmpty()) {
            return new ApLocation(false, cellKey, 0, 0, 0, 0, 0);
        }
        Row row = rows.get(0);
        // A row with conf 0 comes back disabled but still carries its stored values.
        return new ApLocation(row.conf > 0, cellKey, now(), row.lat, row.lng, row.acc, row.conf);
    }

    /**
     * Looks up the access points of a scan ("key,key,…"): each one with valid data
     * gets its position in its ApStat, and apCache.wifis the frame the Wi-Fi solve reads,
     * "lng,lat,acc,rssi" per access point joined by '|', with count the number of entries.
     */
    public synchronized void saveCache(String wifiScan, ApCache apCache) {
        if (wifiScan == null || wifiScan.isEmpty()) {
            return;
        }
        // Only rows that have not expired come back, in the query's order, which need not be the
        // scan's order.
        for (Row row : queryPositions(wifiScan.split(","))) {
            // A row id must be decimal text that fits a long; Long.parseLong throws on anything
            // else.
            ApStat stat = apCache.entries.get(Long.parseLong(row.id));
            // Access points missing from this cache, or flagged by a correction (conf 0), add
            // nothing to the frame.
            if (stat == null || row.conf <= 0) {
                continue;
            }
            stat.weight = row.lng;
            stat.rssi = row.lat;
            stat.accuracy = row.acc;
            stat.score = row.conf;
            stat.stable = true;
            // count decides the separator: two entries give "l1,t1,a1,h1|l2,t2,a2,h2". A cache
            // that already holds entries gets '|' before the first new one.
            if (apCache.count > 0) {
                apCache.wifis.append('|');
            }
            apCache.wifis.append(row.lng).append(',').append(row.lat).append(',').append(row.acc).append(',').append(stat.hits);
            apCache.count++;
        }
    }

    private static class Row {
        String id;
        int lng;
        int lat;
        int acc;
        int conf;
    }

    /**
     * The rows of the ids that have not expired.
     */
    private List<Row> queryPositions(String[] ids) {
        // One placeholder per id. Three ids give "expire > ? AND id IN (?,?,?)" with args {now,
        // id1, id2, id3}.
        StringBuilder in = new StringBuilder();
        String[] args = new String[ids.length + 1];
        args[0] = String.valueOf(now());
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i + 1] = ids[i];
        }
        return read("POS", POS_COLUMNS, "expire > ? AND id IN (" + in + ")", args, cursor -> {
            Row row = new Row();
            row.id = cursor.getString(0);
            row.lng = cursor.getInt(1);
            row.lat = cursor.getInt(2);
            row.acc = cursor.getInt(3);
            row.conf = cursor.getInt(4);
            return row;
        });
    }

    /**
     * Each row of a query as the reader makes it; on an error, the rows read so far.
     */
    private <T> List<T> read(String table, String[] columns, String where, String[] args, Function<IAmapCursor, T> reader) {
        // Never returns null. A null cursor or no rows gives an empty list.
        List<T> rows = new ArrayList<>();
        IAmapCursor cursor = null;
        try {
            cursor = dbHelper.query(table, columns, where, args, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    rows.add(reader.apply(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure partway through keeps the rows already read.
            ALLog.w(TAG, e);
        } finally {
            // The cursor is closed on every path, including on an error.
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    /**
     * Marks the cell as used; written at the next flush.
     */
    public synchronized void saveLocation(ApLocation location) {
        // A null or disabled location is ignored, so a cell without data is never marked used.
        if (location != null && location.enabled) {
            location.used = true;
            location.lastTime = now();
            // Only buffered here; POS.used changes at flush.
            usedIds.add(location.name);
        }
    }

    /**
     * Marks the scan's access points that had data as used; written at the next flush.
     */
    public synchronized void saveCache(ApCache apCache) {
        for (ApStat stat : apCache.entries.values()) {
            if (stat.stable) {
                stat.updateTime = now();
                usedIds.add(String.valueOf(stat.lastSeen));
            }
        }
    }

    public synchronized void flush() {
        // One timestamp for the whole batch, so ids flushed together tie in trim's order.
        long time = now();
        for (String id : usedIds) {
            dbHelper.execSQL("UPDATE POS SET used = ? WHERE id = ?", new Object[]{time, id});
        }
        // If an update throws, the set is kept and the next flush writes the ids again.
        usedIds.clear();
    }

    /**
     * A cell found far from a trusted fix: its data is dropped and the correction recorded.
     */
    public synchronized void removeLocation(ApLocation location) {
        // The row is deleted, so later lookups return this cell disabled.
        dbHelper.execSQL("DELETE FROM POS WHERE id = ?", new Object[]{location.name});
        // type, level and count are stored as the correction's lng, lat and acc.
        saveCorrection(location.name, location.type, location.level, location.count);
    }

    /**
     * An access point found far from a trusted fix: it is no longer used and the correction is
     * recorded.
     */
    public synchronized void saveStat(ApStat stat) {
        String id = String.valueOf(stat.lastSeen);
        // The row stays with conf 0, which every lookup treats as no data. It still counts for
        // expiry and trim.
        dbHelper.execSQL("UPDATE POS SET conf = 0 WHERE id = ?", new Object[]{id});
        // weight, rssi and accuracy hold the position the lookup stored there. accuracy is
        // truncated to int.
        saveCorrection(id, stat.weight, stat.rssi, (int) stat.accuracy);
    }

    private void saveCorrection(String id, int lng, int lat, int acc) {
        // A newer correction for the same id replaces the older one and resets sent to 0, so it is
        // uploaded again.
        dbHelper.execSQL("INSERT OR REPLACE INTO COR (id, lng, lat, acc, time, sent) VALUES (?, ?, ?, ?, ?, 0)",
                new Object[]{id, lng, lat, acc, now()});
    }

    /**
     * Stores one downloaded position (coordinates in degrees), replacing what was there.
     */
    public synchronized void savePosition(String id, double lng, double lat, int acc, int conf, long expire) {
        AmapContentValues values = new AmapContentValues();
        values.put("id", id);
        // The result of ce must be decimal text that fits an int. Otherwise parseInt throws,
        // outside the try below.
        values.put("lng", Integer.parseInt(AmapContext.getNativeAbility().ce(lng, 1)));
        values.put("lat", Integer.parseInt(AmapContext.getNativeAbility().ce(lat, 1)));
        values.put("acc", acc);
        values.put("conf", conf);
        // expire is compared with now() in milliseconds.
        values.put("expire", expire);
        try {
            // CONFLICT_REPLACE rewrites the whole row: used falls back to 0, and a conf of 0 set
            // by a correction is overwritten.
            dbHelper.insertWithOnConflict("POS", null, values, IDbHelper.CONFLICT_REPLACE);
        } catch (Exception e) {
            ALLog.w(TAG, e);
        }
    }

    /**
     * Corrections not uploaded yet, as {id, lng, lat, acc, time} with encoded coordinates.
     */
    public synchronized List<Object[]> loadCorrections() {
        return read("COR", new String[]{"id", "lng", "lat", "acc", "time"}, "sent = 0", null,
                cursor -> new Object[]{cursor.getString(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
                        cursor.getLong(4)});
    }

    public synchronized void markSent(List<String> ids) {
        // An id without a row changes nothing.
        for (String id : ids) {
            dbHelper.execSQL("UPDATE COR SET sent = 1 WHERE id = ?", new Object[]{id});
        }
    }

    public synchronized void deleteSentCorrections() {
        dbHelper.execSQL("DELETE FROM COR WHERE sent = 1");
    }

    public synchronized void deleteExpired() {
        // expire <= now is the exact complement of the lookups' expire > now, so every row can
        // either be found or be deleted here.
        dbHelper.execSQL("DELETE FROM POS WHERE expire <= ?", new Object[]{now()});
    }

    /**
     * Keeps the maxRows positions used last.
     */
    public synchronized void trim(int maxRows) {
        // used holds the time of the last flush that wrote the row. Ties at the cut fall in an
        // order SQLite does not fix. A maxRows of 0 empties the table, and a negative one deletes
        // nothing.
        dbHelper.execSQL("DELETE FROM POS WHERE id NOT IN (SELECT id FROM POS ORDER BY used DESC LIMIT ?)",
                new Object[]{maxRows});
    }
}

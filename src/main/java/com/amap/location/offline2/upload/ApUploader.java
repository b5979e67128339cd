package com.amap.location.offline2.upload;

import com.amap.location.e.a.cache.ApLocation;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.util.TextUtils;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Reports the cells the device is in that have no offline data: each one's area ("mcc:mnc:lac")
 * goes with the next download request, which answers with that area's data. Per area it keeps 0
 * while it waits, then the time its data expires (SharedPreferences key "offline_areas").
 */
public class ApUploader {
    private static final String SP_AREAS = "offline_areas";
    private static final ApUploader instance = new ApUploader();

    public static ApUploader getInstance() {
        return instance;
    }

    private ApUploader() {
    }

    /**
     * Missing or unparsable storage reads as an empty map.
     */
    private JSONObject areas() {
        try {
            return new JSONObject(GlobalStorageSync.getString(SP_AREAS, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Only a disabled location whose name contains ':' qualifies. Access-point keys have no ':'.
     */
    public synchronized void upload(ApLocation location) {
        if (location == null || location.enabled || TextUtils.isEmpty(location.name)
                || location.name.indexOf(':') < 0) {
            return;
        }
        // Drops the last field: "460:0:4512:17931" gives the area "460:0:4512".
        String area = location.name.substring(0, location.name.lastIndexOf(':'));
        JSONObject areas = areas();
        // -1 means the area was never requested, and 0 means it is waiting.
        long expire = areas.optLong(area, -1);
        // A waiting area, or one whose data is still valid, is not requested again. Only an
        // expired area is.
        if (expire == 0 || expire > AmapContext.getPlatformStatus().getCurrentTimeMillis()) {
            return;
        }
        try {
            // Read, change and write all happen under this object's lock, so concurrent calls do
            // not lose areas.
            GlobalStorageSync.putString(SP_AREAS, areas.put(area, 0).toString());
        } catch (Exception e) {
            // JSONObject.put throws only for a null key
        }
    }

    /**
     * The next area waiting for its data, or null.
     */
    public synchronized String nextArea() {
        JSONObject areas = areas();
        for (Iterator<String> it = areas.keys(); it.hasNext(); ) {
            String area = it.next();
            // optLong gives 0 for a non-numeric value too. The first waiting area is taken in the
            // JSON's key order.
            if (areas.optLong(area) == 0) {
                return area;
            }
        }
        return null;
    }

    public synchronized void setDownloaded(String area, long expire) {
        try {
            // Replaces the waiting 0 with the expiry time, so upload skips the area until that
            // time.
            GlobalStorageSync.putString(SP_AREAS, areas().put(area, expire).toString());
        } catch (Exception e) {
            // JSONObject.put throws only for a null key
        }
    }
}

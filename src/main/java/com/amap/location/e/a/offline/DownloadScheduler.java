/*
 * Fetches offline positioning data for one area at a time and stores it in ApDatabase. download
 * asks ApUploader for the next area and posts it. The async callback parses the JSON, saves every
 * cell and access point with one shared expiry, and then marks the area downloaded. The volatile
 * downloading flag covers the span of a request and is cleared before onRequestLimited or
 * onDownloadNext tells the owner to wait or to fetch again.
 */
package com.amap.location.e.a.offline;

import com.amap.location.cell.CellKeyBuilder;
import com.amap.location.offline2.OfflineConfig;
import com.amap.location.offline2.OfflineSettings;
import com.amap.location.offline2.locate.db.ApDatabase;
import com.amap.location.offline2.upload.ApUploader;
import com.amap.location.offline2.util.OfflineUtils;
import com.amap.location.support.AmapContext;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.network.INetwork;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Downloads the offline data of one reported area at a time. Request: POST {"area":"mcc:mnc:lac"}
 * to the offline server. Answer: {"area", "ttl" (seconds the data holds), "cells":[{"key", "lng",
 * "lat", "acc", "conf"}], "aps":[{"mac", "lng", "lat", "acc", "conf"}]}. A refusal with a
 * Retry-After header (seconds) asks the downloader to wait; after a download the next reported
 * area follows.
 */
public class DownloadScheduler {
    private static final String TAG = "DownloadScheduler";

    public interface DownloadCallback {
        void onDownloadNext();

        void onRequestLimited(long delay);
    }

    private final DownloadCallback callback;
    private volatile boolean downloading;

    /**
     * The config and settings are checked by the downloader before each call.
     */
    public DownloadScheduler(OfflineConfig config, OfflineSettings settings, DownloadCallback callback) {
        this.callback = callback;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * @param kind 0 over Wi-Fi, 1 on the mobile path (counted against the daily limit)
     */
    public void download(final byte kind, int coarseType) {
        final String area = ApUploader.getInstance().nextArea();
        // With no pending area, no request is made and the flag is left untouched.
        if (area == null) {
            return;
        }
        downloading = true;
        try {
            HttpRequest request = new HttpRequest();
            request.url = OfflineUtils.url();
            request.body = new JSONObject().put("area", area).toString().getBytes(StandardCharsets.UTF_8);
            AmapContext.getNetwork().post(request, new INetwork.ICallback() {
                @Override
                public void onResponse(HttpResponse resp, HttpRequest req) {
                    // -1 means no limit; any value of 0 or more means a Retry-After header was
                    // parsed.
                    long limited = -1;
                    boolean stored = false;
                    try {
                        if (resp != null && resp.statusCode == 200 && resp.body != null) {
                            store(area, new JSONObject(new String(resp.body, StandardCharsets.UTF_8)));
                            if (kind == 1) {
                                OfflineUtils.countMobileDownload();
                            }
                            stored = true;
                        } else if (resp != null && resp.getHeader("Retry-After") != null) {
                            // Retry-After is read as whole seconds, so "30" gives 30000 ms; a
                            // value that doesn't parse lands in the catch, and neither callback
                            // fires.
                            limited = Long.parseLong(resp.getHeader("Retry-After").trim()) * 1000L;
                        }
                    } catch (Exception e) {
                        ALLog.w(TAG, e);
                    }
                    // Cleared before the callbacks, so isDownloading already reports false inside
                    // them.
                    downloading = false;
                    // A wait takes precedence over moving on; a 200 whose body fails to store
                    // leaves stored false, and no callback is made.
                    if (limited >= 0) {
                        callback.onRequestLimited(limited);
                    } else if (stored && ApUploader.getInstance().nextArea() != null) {
                        callback.onDownloadNext();
                    }
                }
            });
        } catch (Exception e) {
            // A failure while building the request, such as the JSON put, clears the flag here and
            // makes no callback.
            downloading = false;
            ALLog.w(TAG, e);
        }
    }

    private static void store(String area, JSONObject data) throws Exception {
        // One expiry covers the whole answer: a ttl of 3600 received at time now gives now +
        // 3,600,000 ms.
        long expire = AmapContext.getPlatformStatus().getCurrentTimeMillis() + data.getLong("ttl") * 1000L;
        ApDatabase db = ApDatabase.getInstance();
        JSONArray cells = data.optJSONArray("cells");
        // The null check in the loop condition lets an answer without "cells" (or "aps" below)
        // store nothing for that kind.
        for (int i = 0; cells != null && i < cells.length(); i++) {
            JSONObject c = cells.getJSONObject(i);
            db.savePosition(c.getString("key"), c.getDouble("lng"), c.getDouble("lat"), c.getInt("acc"), c.getInt("conf"), expire);
        }
        JSONArray aps = data.optJSONArray("aps");
        for (int i = 0; aps != null && i < aps.length(); i++) {
            JSONObject a = aps.getJSONObject(i);
            long key = CellKeyBuilder.encodeMac(a.getString("mac"));
            // Macs that encodeMac rejects with -1 are skipped; the others are keyed by the decimal
            // string of the encoded long.
            if (key != -1L) {
                db.savePosition(String.valueOf(key), a.getDouble("lng"), a.getDouble("lat"), a.getInt("acc"), a.getInt("conf"), expire);
            }
        }
        // Reached only after every row is saved; an exception on any row skips it and propagates
        // to onResponse.
        ApUploader.getInstance().setDownloaded(area, expire);
    }
}

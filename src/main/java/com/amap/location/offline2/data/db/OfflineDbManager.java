/*
 * Upkeep of the offline tables, all through the ApDatabase singleton. maintain drops expired
 * positions and compact trims POS. upload posts the unsent corrections and marks them sent on HTTP
 * 200. clearCache deletes the sent ones and stamps the clear time. Only markSent in upload sets a
 * correction to sent, so clearCache removes a correction only after an upload of it succeeded.
 */
package com.amap.location.offline2.data.db;

import com.amap.location.offline2.locate.db.ApDatabase;
import com.amap.location.offline2.util.OfflineUtils;
import com.amap.location.support.AmapContext;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Upkeep of the offline data, run on the downloader's thread: expired positions go, the table is
 * held to a size, and the recorded corrections are uploaded to the offline server.
 */
public class OfflineDbManager {
    private static final String TAG = "OfflineDbManager";
    /**
     * Row cap for compact; positions beyond it are dropped starting with the least recently used.
     */
    private static final int MAX_POSITIONS = 100000;
    private static final OfflineDbManager instance = new OfflineDbManager();

    public static OfflineDbManager getInstance() {
        return instance;
    }

    private OfflineDbManager() {
    }

    /**
     * Drops the corrections already uploaded.
     */
    public void clearCache() {
        // Removes only rows with sent = 1, so corrections whose upload failed survive for the next
        // upload.
        ApDatabase.getInstance().deleteSentCorrections();
        // Stamps the clear time that OfflineUtils.isExpired measures against.
        OfflineUtils.setCacheCleared();
    }

    public void maintain() {
        ApDatabase.getInstance().deleteExpired();
    }

    public void compact() {
        ApDatabase.getInstance().trim(MAX_POSITIONS);
    }

    /**
     * Posts {"corrections":[{"id","lng","lat","acc","time"}]}; on HTTP 200 they count as sent.
     */
    public void upload() {
        // Empty result, or a read that failed before its first row, means nothing is posted.
        List<Object[]> rows = ApDatabase.getInstance().loadCorrections();
        if (rows.isEmpty()) {
            return;
        }
        // The ids are collected in the same pass as the JSON, so markSent flags exactly the rows
        // that were posted.
        List<String> ids = new ArrayList<>();
        try {
            JSONArray corrections = new JSONArray();
            for (Object[] row : rows) {
                ids.add((String) row[0]);
                corrections.put(new JSONObject().put("id", row[0])
                        .put("lng", AmapContext.getNativeAbility().cd((Integer) row[1]) / 1e6)
                        .put("lat", AmapContext.getNativeAbility().cd((Integer) row[2]) / 1e6)
                        .put("acc", row[3]).put("time", row[4]));
            }
            HttpRequest request = new HttpRequest();
            request.url = OfflineUtils.url();
            request.body = new JSONObject().put("corrections", corrections).toString().getBytes(StandardCharsets.UTF_8);
            HttpResponse response = AmapContext.getNetwork().post(request);
            // Any other status, or a null response, leaves the rows at sent = 0, so the next
            // upload posts them again.
            if (response != null && response.statusCode == 200) {
                ApDatabase.getInstance().markSent(ids);
            }
        } catch (Exception e) {
            // A failure while building or posting marks nothing, so the same corrections are
            // retried later.
            ALLog.w(TAG, e);
        }
    }
}

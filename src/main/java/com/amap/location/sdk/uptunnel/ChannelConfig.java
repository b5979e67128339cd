package com.amap.location.sdk.uptunnel;

import com.amap.location.g.config.AltConfig;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings of one tunnel channel, read from the channel's JSON; keys that are not given keep
 * their defaults, and update changes only the keys it is given.
 */
public class ChannelConfig implements AltConfig {
    /**
     * Replaced whole, never changed in place, so a reader holding the old object sees a complete
     * set of keys.
     */
    private volatile JSONObject json = new JSONObject();

    /**
     * A null json keeps every default.
     */
    public ChannelConfig(JSONObject json) {
        update(json);
    }

    /** Readers on other threads see the old or the new values, never a half-updated set. */
    public synchronized void update(JSONObject values) {
        if (values == null) {
            return;
        }
        try {
            // A copy is built, so a JSONException leaves the current values whole and unchanged.
            JSONObject merged = new JSONObject(json.toString());
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                merged.put(key, values.get(key));
            }
            // The volatile write makes every merged key visible to other threads at once.
            json = merged;
        } catch (JSONException ignore) {
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    /** Bytes kept in the channel's table at most, whatever the network. */
    @Override
    public long getSizeFor(int networkCoarseType) {
        return json.optLong("maxSizeInDB", 1_000_000L);
    }

    @Override
    public long getTimeoutMillis() {
        return json.optLong("uploadTimeout", 30_000L);
    }

    /** 2 is Wi-Fi and 1 mobile; no network allows nothing. */
    @Override
    public boolean isAllowed(int networkCoarseType) {
        return networkCoarseType == 2 ? json.optBoolean("enableUploadWifi", true)
                : networkCoarseType == 1 && json.optBoolean("enableUploadMobile", false);
    }

    @Override
    public long getDelayFor(int networkCoarseType) {
        // The network type is not used; the default 5 * 60_000 is 300,000 ms.
        return json.optLong("timeGapOfAutoUpload", 5 * 60_000L);
    }

    /** How long reports wait in memory before they are stored. */
    @Override
    public long getWindowMillis() {
        return json.optLong("storePeriod", 10_000L);
    }

    @Override
    public long getSampleMillis() {
        return getWindowMillis();
    }

    @Override
    public long getMinInterval() {
        // Min and max interval are the same gap, 300,000 ms unless timeGapOfAutoUpload is set.
        return getDelayFor(2);
    }

    @Override
    public long getMaxInterval() {
        return getDelayFor(2);
    }

    /** Age of the oldest stored report kept, 0 for no limit. */
    @Override
    public long getMaxAge() {
        return json.optLong("validityTimeInDB", 0L);
    }

    @Override
    public void clearState() {
    }

    @Override
    public boolean isWifiOnly() {
        // True unless enableUploadMobile is set, matching isAllowed, which refuses mobile by
        // default.
        return !json.optBoolean("enableUploadMobile", false);
    }

    /** Bytes of reports in one upload. */
    @Override
    public int getBatchSize() {
        return json.optInt("sizeOfPerRequestWifi", 100_000);
    }
}

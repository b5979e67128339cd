package com.welbelio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log line of the client layer for the stats client: its level, the app key and the logged JSON.
 */
public final class LogEntry {
    private final boolean error;
    private final String content;

    private LogEntry(boolean error, String appKey, String log) {
        this.error = error;
        String text = null;
        try {
            // JSONObject.put with a null value removes the key, so a null appKey or log leaves
            // that key out.
            text = new JSONObject().put("level", error ? "error" : "info").put("key", appKey)
                    .put("time", System.currentTimeMillis()).put("log", log).toString();
        } catch (JSONException ignored) {
        }
        content = text;
    }

    public static LogEntry createError(String appKey, String log) {
        return new LogEntry(true, appKey, log);
    }

    public static LogEntry createInfo(String appKey, String log) {
        return new LogEntry(false, appKey, log);
    }

    /**
     * Package-private; the level is also written into the content.
     */
    boolean isError() {
        return error;
    }

    public String getContent() {
        return content;
    }
}

package com.welbelio;

import android.content.Context;

import com.amap.location.support.util.FileUtils;

import java.io.File;

/**
 * Appends the statistics events of StatsManager.reportEvent to the file "stats_event" in the app's files folder,
 * one line each: time, device tag, event.
 */
public final class LogWriter {
    private static LogWriter instance;
    private final File file;
    /**
     * Empty until it is set, so lines written before that look like "<time>,,event".
     */
    private volatile String deviceTag = "";

    private LogWriter(Context context) {
        file = new File(context.getFilesDir(), "stats_event");
    }

    public static synchronized LogWriter getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context counts, and the application context is held.
            instance = new LogWriter(context.getApplicationContext());
        }
        return instance;
    }

    public void setDeviceTag(String deviceTag) {
        this.deviceTag = deviceTag;
    }

    public synchronized void write(String event) {
        // Synchronized, so this writer's lines don't interleave. An event containing a comma or
        // newline makes its line ambiguous.
        FileUtils.writeToFile(System.currentTimeMillis() + "," + deviceTag + "," + event + "\n", file, true);
    }
}

/*
 * Collects log entries under two caps: an entry count and a 10000-byte total of their content. add
 * never checks either cap, so isFull has to be asked before add for the caps to hold.
 */
package com.welbelio;

import android.text.TextUtils;

import java.util.Vector;

public final class LimitedBuffer {

    private int maxCount;

    private int totalBytes;

    private Vector<LogEntry> items;

    /**
     * Null text never counts as full. Otherwise the buffer is full once the entry count reaches
     * maxCount, or once text's bytes would push the total past 10000: 9990 bytes held plus a
     * 20-byte text gives 10010, so it is full.
     */
    public final synchronized boolean isFull(String text) {
        if (text == null) {
            return false;
        }

        if (items.size() >= maxCount) {
            return true;
        }

        if (totalBytes + text.getBytes().length > 10000) {
            return true;
        }
        return false;
    }

    /**
     * This constructor ends with a limit of 10 entries because the later assignment replaces 100;
     * the byte-argument constructor keeps 100.
     */
    public LimitedBuffer() {
        maxCount = 100;
        totalBytes = 0;
        maxCount = 10;
        items = new Vector<LogEntry>();
    }

    public LimitedBuffer(byte ignored) {
        maxCount = 100;
        totalBytes = 0;
        items = new Vector<LogEntry>();
    }

    public final Vector<LogEntry> getItems() {
        return items;
    }

    public final synchronized void clear() {
        items.clear();
        totalBytes = 0;
    }

    public final synchronized void add(LogEntry entry) {
        // Null or empty content is dropped, so it neither takes a slot nor adds bytes.
        if (TextUtils.isEmpty(entry.getContent())) {
            return;
        }

        items.add(entry);
        totalBytes += entry.getContent().getBytes().length;
    }
}

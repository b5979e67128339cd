/*
 * Supplies one random identifier per process, created on first request and shared afterwards.
 */
package com.welbelio;

import android.content.Context;

import java.util.UUID;

/**
 * 标记标识
 */
public class UniqueIdProvider {
    private String uuid;
    private static UniqueIdProvider instance = null;

    private UniqueIdProvider(Context context) {
        context.getApplicationContext();
        try {
            // Removing the hyphens leaves 32 hex characters; on failure uuid stays null.
            this.uuid = UUID.randomUUID().toString().replaceAll("-", "");
        } catch (Throwable t) {
        }
    }

    /**
     * Returns null for a null context; otherwise creates one shared instance under a class lock on
     * first call, so later callers get the same ID.
     */
    public static UniqueIdProvider getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            synchronized (UniqueIdProvider.class) {
                if (instance == null) {
                    instance = new UniqueIdProvider(context);
                }
            }
        }
        return instance;
    }

    public String getUuid() {
        return uuid;
    }
}

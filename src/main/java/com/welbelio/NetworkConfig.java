package com.welbelio;

/**
 * Upload settings of the client layer's statistics.
 */
public final class NetworkConfig {

    /** Read by StatsManager.ensureInitialized; nothing sets it. */
    public static int uploadSwitch;
}

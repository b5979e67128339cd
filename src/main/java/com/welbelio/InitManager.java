package com.welbelio;

import android.content.Context;

/**
 * Sets up the client layer's logging and statistics; InitTask runs it on the pool when the engine starts.
 */
final class InitManager {

    /** Read by InitTask; nothing sets it. */
    static Logger logger;

    static void init(Context context) {
        LogManager.initialize(context);
    }

    static void start(Context context) {
        // ensureInitialized installs DefaultStats when no stats client is set.
        StatsManager.getInstance(context).ensureInitialized();
    }

    /** The type of logger; the code calls no member of it. */
    static final class Logger {
    }
}

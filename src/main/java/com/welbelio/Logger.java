package com.welbelio;

import com.amap.location.support.log.ALLog;

/**
 * The client layer's log: into the library's log (ALLog). The flag asks for the line to be kept
 * (ALLog's own flag, which it ignores). A warning also goes to the client layer's log as an error (LogManager).
 * And its readiness rule for a location (shouldNotify).
 */
public final class Logger {

    public static void info(String tag, String message, boolean keep) {
        ALLog.i(tag, message, keep);
    }

    public static void warn(String tag, String message, boolean keep) {
        // The keep flag is not passed on for warnings.
        ALLog.w(tag, message);
        LogManager.logError(tag + " " + message);
    }

    /**
     * The same as info.
     */
    public static void log(String tag, String message, boolean keep) {
        ALLog.i(tag, message, keep);
    }

    /**
     * Whether a location goes to the client now: always, except a single fix that wants an address
     * and has none yet (no error, empty adcode), which waits for it.
     */
    public static boolean shouldNotify(boolean onceLocation, boolean needAddress, int errorCode, String adCode) {
        // (true, true, 0, "") waits; an error code, an adcode, or a continuous request sends the
        // location now.
        return !(onceLocation && needAddress && errorCode == 0 && (adCode == null || adCode.isEmpty()));
    }
}

package com.welbelio;

/** Logging of the client layer, and its readiness rule for a location. */
public class Logger {

    /**
     * Whether a location goes to the client now: always, except a single fix that wants an address
     * and has none yet (no error, empty adcode), which waits for it.
     */
    public static boolean shouldNotify(boolean onceLocation, boolean needAddress, int errorCode, String adCode) {
        return !(onceLocation && needAddress && errorCode == 0 && (adCode == null || adCode.isEmpty()));
    }
}

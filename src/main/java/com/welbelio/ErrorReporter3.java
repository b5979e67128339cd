package com.welbelio;

/**
 * Error reports of the byte chains; they end in LogManager.logError.
 */
public final class ErrorReporter3 {

    public static void report(Throwable throwable, String tag, String method) {
        LogManager.logError(tag + " " + method + " " + throwable);
    }
}

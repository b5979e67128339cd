package com.welbelio;

import com.amap.location.support.log.ALLog;

/**
 * The client layer's log: into the library's log (ALLog). The flag asks for the line to be kept
 * (ALLog's own flag, which it ignores). A warning also goes to the client layer's log as an error (LogManager).
 */
public final class Logger {

    public static void info(String tag, String message, boolean keep) {
        ALLog.i(tag, message, keep);
    }

    public static void warn(String tag, String message, boolean keep) {
        ALLog.w(tag, message);
        LogManager.logError(tag + " " + message);
    }

    public static void log(String tag, String message, boolean keep) {
        ALLog.i(tag, message, keep);
    }
}

package com.welbelio;

import com.amap.location.support.log.ALLog;

/** Logs a caught error of the client layer with where it happened, into the library's log and the client layer's (LogManager). */
public final class ErrorLogger {

    /**
     * The library log gets the throwable itself; LogManager gets only its toString after the
     * place.
     */
    public static void log(Throwable e, String className, String method) {
        ALLog.w(className, method, e);
        LogManager.logError(className + " " + method + " " + e);
    }
}

package com.welbelio;

import android.content.Context;

import com.autonavi.aps.amapapi.utils.CoreUtil;

/**
 * Reports a caught error of the client layer with where it happened, into the library's log and the client
 * layer's (LogManager). An instance carries the context a SaveConfigTask flushes with.
 */
public class ErrorReporter2 {
    final Context context;

    ErrorReporter2(Context context) {
        // Throws NullPointerException for a null context. The application context is kept so that
        // no activity is held.
        this.context = context.getApplicationContext();
    }

    /**
     * Static, so it needs no instance; this is the same call as ErrorReporter3.report.
     */
    public static void report(Throwable e, String className, String method) {
        CoreUtil.reportError(e, className, method);
    }
}

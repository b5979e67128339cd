package com.welbelio;

import android.content.Context;

/**
 * Error reports of the pool; an instance carries the context a SaveConfigTask flushes with.
 */
public final class ErrorReporter2 {
    final Context context;

    ErrorReporter2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void report(Throwable throwable, String tag, String method) {
        LogManager.logError(tag + " " + method + " " + throwable);
    }
}

package com.welbelio;

import com.amap.location.support.log.ALLog;

/** Reports a caught error of the client layer with where it happened, into the library's log. */
public class ErrorReporter2 {

    public static void report(Throwable e, String className, String method) {
        ALLog.e(className, method, e);
    }
}

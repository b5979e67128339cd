package com.welbelio;

import com.autonavi.aps.amapapi.utils.CoreUtil;

/**
 * Error reports of the byte chains, as CoreUtil.reportError.
 */
public final class ErrorReporter3 {

    public static void report(Throwable throwable, String tag, String method) {
        // The same call as ErrorReporter2.report.
        CoreUtil.reportError(throwable, tag, method);
    }
}

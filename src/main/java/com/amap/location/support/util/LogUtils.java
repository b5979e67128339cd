/*
 * Builds one string from a throwable's stack frames, returning an empty string when there is
 * nothing to render.
 */
package com.amap.location.support.util;

public class LogUtils {
    
    public static String getStackTraceString(Throwable tr) {
        if ((tr == null) || (tr.getStackTrace() == null)) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (StackTraceElement s : tr.getStackTrace()) {
            sb.append(s.toString());
        }

        return sb.toString();

    }
}

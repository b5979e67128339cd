package com.amap.location.support.log;

import com.amap.location.support.AmapContext;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

/**
 * 日志控制
 */
public class ALLog {

    /**
     * Calls made before init are silently dropped.
     */
    private static volatile ILog sLogImpl;

    public static void init(ILog iLog) {
        // A null logger is ignored so an earlier one stays in place.
        if (iLog != null) {
            sLogImpl = iLog;
        }
    }


    public static void i(String str, String str2) {
        if (sLogImpl != null) {
            sLogImpl.i(str, str2);
        }
    }

    /**
     * The boolean is ignored and the message goes to s, not i.
     */
    public static void i(String str, String str2, boolean z) {
        s(str, str2, "");
    }

    public static void s(String str, String str2) {
        s(str, str2, "");
    }

    public static void s(String str, String str2, String str3) {
        if (sLogImpl != null) {
            sLogImpl.s(str, str2, str3);
        }
    }

    public static void w(String str, String str2) {
        if (sLogImpl != null) {
            sLogImpl.w(str, str2);
        }
    }

    public static void w(String str, Throwable th) {
        if (sLogImpl != null) {
            sLogImpl.w(str, getStackTraceString(th));
        }
    }

    public static void e(String str, String str2) {
        if (sLogImpl != null) {
            sLogImpl.e(str, str2);
        }
    }

    public static void d(String str, String str2) {
        if (sLogImpl != null) {
            sLogImpl.d(str, str2);
        }
    }

    public static void w(String str, String str2, Throwable th) {
        w(str, str2 + " " + getStackTraceString(th));
    }

    public static void e(String str, String str2, Throwable th) {
        e(str, str2 + " " + getStackTraceString(th));
    }

    public static void e(String str, Throwable th) {
        e(str, getStackTraceString(th));
    }

    public static void d(Throwable th) {
        // Stack traces are logged only in debug builds.
        if (AmapContext.DEBUG) {
            if (th != null) {
                d("ERROR", getStackTraceString(th));
            }
        }
    }

    public static String getStackTraceString(Throwable th) {
        if (th == null) {
            return "exception in null";
        }
        Throwable tr = th;
        while (tr != null) {
            // Any UnknownHostException in the cause chain yields only its message, not a full
            // trace.
            if (tr instanceof UnknownHostException) {
                return tr.getMessage();
            }
            tr = tr.getCause();
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        th.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }
}

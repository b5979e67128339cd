/*
 * Static logging facade that forwards each level to one ILog backend installed by init. Until a
 * backend is installed, every call is silently dropped. The Throwable overloads convert the
 * exception to text before forwarding.
 */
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
     * Volatile so a backend installed on one thread becomes visible to logging calls on others.
     */
    private static volatile ILog sLogImpl;

    public static void init(ILog iLog) {
        // A null argument keeps the current backend instead of disabling logging.
        if (iLog != null) {
            sLogImpl = iLog;
        }
    }


    public static void i(String tag, String content) {
        if (sLogImpl != null) {
            sLogImpl.i(tag, content);
        }
    }

    /**
     * Goes to the s level with empty options; the boolean is not read.
     */
    public static void i(String tag, String content, boolean z) {
        s(tag, content, "");
    }

    public static void s(String tag, String content) {
        s(tag, content, "");
    }

    public static void s(String tag, String content, String options) {
        if (sLogImpl != null) {
            sLogImpl.s(tag, content, options);
        }
    }

    public static void w(String tag, String content) {
        if (sLogImpl != null) {
            sLogImpl.w(tag, content);
        }
    }

    public static void w(String tag, Throwable th) {
        if (sLogImpl != null) {
            sLogImpl.w(tag, getStackTraceString(th));
        }
    }

    public static void e(String tag, String content) {
        if (sLogImpl != null) {
            sLogImpl.e(tag, content);
        }
    }

    public static void d(String tag, String content) {
        if (sLogImpl != null) {
            sLogImpl.d(tag, content);
        }
    }

    public static void w(String tag, String content, Throwable th) {
        w(tag, content + " " + getStackTraceString(th));
    }

    public static void e(String tag, String content, Throwable th) {
        e(tag, content + " " + getStackTraceString(th));
    }

    public static void e(String tag, Throwable th) {
        e(tag, getStackTraceString(th));
    }

    public static void d(Throwable th) {
        // Exception traces at debug level are emitted only when AmapContext.DEBUG is set.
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
        // Walks the whole cause chain; if any cause is an UnknownHostException, only that
        // exception's message is returned instead of a full trace.
        while (tr != null) {
            if (tr instanceof UnknownHostException) {
                return tr.getMessage();
            }
            tr = tr.getCause();
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // Prints the trace of the outermost throwable, which includes its causes.
        th.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }
}

package com.welbelio;

import android.content.Context;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.uptunnel.UpTunnel;

/**
 * The client layer's error reports (report), sent into the library's up-tunnel.
 */
public class ErrorReporter {

    /** The up-tunnel event of a client error: "event#type#message". */
    public static final int EVENT_CLIENT_ERROR = 110170;

    private static ErrorReporter instance;

    final Context context;

    private ErrorReporter(Context context) {
        this.context = context;
    }

    public static synchronized ErrorReporter getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorReporter(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    /** Reports an error of the given type that the location (its placeholder when there is none) went with. */
    public void report(AmapLocation location, long type, String event, String message) {
        UpTunnel.reportEvent(EVENT_CLIENT_ERROR, (event + "#" + type + "#" + message).getBytes());
    }
}

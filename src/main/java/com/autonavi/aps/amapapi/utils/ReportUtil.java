package com.autonavi.aps.amapapi.utils;

import com.amap.location.support.uptunnel.UpTunnel;

/** Reports of the client layer into the library's up-tunnel. */
public final class ReportUtil {

    /** The up-tunnel event of a server's refusal of a location request: "url#code#info". */
    public static final int EVENT_LOC_ERROR = 110171;

    public static void reportLocError(String url, String code, String info) {
        // All three reports share one event id; only the text's layout tells them apart. A null
        // part shows as "null".
        UpTunnel.reportEvent(EVENT_LOC_ERROR, (url + "#" + code + "#" + info).getBytes());
    }

    /** A location error of the client layer (no permission, mocked fix): "location#code". */
    public static void reportLocError(Object location, int code) {
        UpTunnel.reportEvent(EVENT_LOC_ERROR, (location + "#" + code).getBytes());
    }

    /** A GPS time that had to be corrected, with the local time: "gpstime#gps#local". */
    public static void reportCheckGPSTime(long gpsTime, long localTime) {
        // getBytes uses the platform charset, which is UTF-8 on Android.
        UpTunnel.reportEvent(EVENT_LOC_ERROR, ("gpstime#" + gpsTime + "#" + localTime).getBytes());
    }
}

package com.autonavi.aps.amapapi.utils;

import com.amap.location.support.uptunnel.UpTunnel;

/** Reports of the client layer, into the library's up-tunnel. */
public class ReportUtil {

    /** A location error: counted under its code, with the location (if any) as an event. */
    public static void reportLocError(Object location, int code) {
        UpTunnel.addCount(code);
        if (location != null) {
            UpTunnel.reportEvent(code, String.valueOf(location).getBytes());
        }
    }

    /** A GPS time that had to be corrected, with the local time. */
    public static void reportCheckGPSTime(long gpsTime, long localTime) {
        UpTunnel.reportEvent(2153, ("gps time " + gpsTime + ", local " + localTime).getBytes());
    }
}

package com.amap.api.location;

import com.amap.location.type.gnss.Satellite;

/** One satellite of a status report, in the client's model. */
public class GnssSatelliteInfo {
    private final int svid;

    public GnssSatelliteInfo(Satellite satellite) {
        // Copies the id once; later changes to the library's satellite are not seen.
        svid = satellite.getSvid();
    }

    public int getSvid() {
        return svid;
    }
}

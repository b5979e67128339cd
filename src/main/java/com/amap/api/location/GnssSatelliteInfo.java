package com.amap.api.location;

import com.amap.location.type.gnss.Satellite;

/** One satellite of a status report, in the client's model. */
public class GnssSatelliteInfo {
    private final int constellation;
    private final int svid;
    private final float cn0;
    private final boolean usedInFix;

    public GnssSatelliteInfo(Satellite satellite) {
        constellation = satellite.getSystemType();
        svid = satellite.getSvid();
        cn0 = satellite.getCn0();
        usedInFix = satellite.isUsedInFix();
    }

    public int getConstellation() {
        return constellation;
    }

    public int getSvid() {
        return svid;
    }

    public float getCn0() {
        return cn0;
    }

    public boolean isUsedInFix() {
        return usedInFix;
    }
}

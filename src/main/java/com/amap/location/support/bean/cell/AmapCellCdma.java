/*
 * A CDMA cell whose getKey reads mcc:mnc:nid:bid, because nid serves as the area id and bid as the
 * cell id; sid enters only the validity check.
 */
package com.amap.location.support.bean.cell;

public class AmapCellCdma extends AmapCell {

    private static final long serialVersionUID = 1L;

    public int sid;
    public int nid;
    public int bid;
    /** base station position as the network reports it (quarter seconds) */
    public int latitude;
    public int longitude;

    public AmapCellCdma(boolean registered, boolean newApi) {
        super(registered, newApi);
    }

    @Override
    public int getAreaID() {
        return nid;
    }

    @Override
    public long getCellID() {
        return bid;
    }

    @Override
    public boolean valid() {
        // sid and bid must be positive, nid may be zero, and none may equal Integer.MAX_VALUE;
        // e.g. sid 13824, nid 0, bid 1 passes while bid 0 fails.
        return sid > 0 && sid != Integer.MAX_VALUE && nid >= 0 && nid != Integer.MAX_VALUE
                && bid > 0 && bid != Integer.MAX_VALUE;
    }

    @Override
    public String toString() {
        return super.toString() + "{sid=" + sid + ", nid=" + nid + ", bid=" + bid + ", latitude=" + latitude
                + ", longitude=" + longitude + "}";
    }
}

/*
 * A GSM cell whose getKey reads mcc:mnc:lac:cid; psc, arfcn, bsic and timing advance are kept but
 * play no part in the key or the validity check.
 */
package com.amap.location.support.bean.cell;

public class AmapCellGsm extends AmapCell {

    private static final long serialVersionUID = 1L;

    public int lac;
    public int cid;
    public int psc;
    public int arfcn;
    public int bsic;
    public int timingAdvance;

    public AmapCellGsm(boolean registered, boolean newApi) {
        super(registered, newApi);
    }

    @Override
    public int getAreaID() {
        return lac;
    }

    @Override
    public long getCellID() {
        return cid;
    }

    @Override
    public boolean valid() {
        // lac must lie in 1..65534 and cid be positive and not Integer.MAX_VALUE; e.g. lac 65535
        // or cid 0 makes the cell invalid.
        return lac > 0 && lac < 65535 && cid > 0 && cid != Integer.MAX_VALUE;
    }

    @Override
    public String toString() {
        return super.toString() + "{lac=" + lac + ", cid=" + cid + ", psc=" + psc + ", arfcn=" + arfcn
                + ", bsic=" + bsic + ", timingAdvance=" + timingAdvance + "}";
    }
}

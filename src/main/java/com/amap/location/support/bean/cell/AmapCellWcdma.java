/*
 * A WCDMA cell keyed by lac and cid, checked by the same range rule as a GSM cell.
 */
package com.amap.location.support.bean.cell;

public class AmapCellWcdma extends AmapCell {

    private static final long serialVersionUID = 1L;

    public int lac;
    public int cid;
    public int psc;
    public int uarfcn;

    public AmapCellWcdma(boolean registered, boolean newApi) {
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
        // lac must lie in 1..65534 and cid be positive and not Integer.MAX_VALUE.
        return lac > 0 && lac < 65535 && cid > 0 && cid != Integer.MAX_VALUE;
    }

    @Override
    public String toString() {
        return super.toString() + "{lac=" + lac + ", cid=" + cid + ", psc=" + psc + ", uarfcn=" + uarfcn + "}";
    }
}

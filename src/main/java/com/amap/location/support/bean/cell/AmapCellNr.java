/*
 * A 5G NR cell keyed by tac and a long nci, always marked as read through the newer API.
 */
package com.amap.location.support.bean.cell;

public class AmapCellNr extends AmapCell {

    private static final long serialVersionUID = 1L;

    public int tac;
    /**
     * Held as a long because valid admits values up to 2^36 − 1, beyond int.
     */
    public long nci;
    public int pci;
    public int nrarfcn;
    public int ssRsrq;
    public int ssSinr;

    public AmapCellNr(boolean registered) {
        super(registered, true);
    }

    @Override
    public int getAreaID() {
        return tac;
    }

    @Override
    public long getCellID() {
        return nci;
    }

    @Override
    public boolean valid() {
        // tac must lie in 1..16777215 (24 bits) and nci in 1..68719476735 (36 bits).
        return tac > 0 && tac <= 16777215 && nci > 0 && nci <= 68719476735L;
    }

    @Override
    public String toString() {
        return super.toString() + "{tac=" + tac + ", nci=" + nci + ", pci=" + pci + ", nrarfcn=" + nrarfcn
                + ", ssRsrq=" + ssRsrq + ", ssSinr=" + ssSinr + "}";
    }
}

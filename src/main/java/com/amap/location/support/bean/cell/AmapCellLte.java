/*
 * An LTE cell keyed by tac as area id and ci as cell id, always marked as read through the newer
 * API.
 */
package com.amap.location.support.bean.cell;

public class AmapCellLte extends AmapCell {

    private static final long serialVersionUID = 1L;

    public int tac;
    public int ci;
    public int pci;
    public int earfcn;
    public int rsrp;
    public int rsrq;
    public int rssnr;
    public int timingAdvance;

    /**
     * Only the registered flag is taken, and newApi is fixed to true, so getKeyWithDifferentApi
     * always ends in ":1".
     */
    public AmapCellLte(boolean registered) {
        super(registered, true);
    }

    @Override
    public int getAreaID() {
        return tac;
    }

    @Override
    public long getCellID() {
        return ci;
    }

    @Override
    public boolean valid() {
        // tac must lie in 1..65534 and ci in 1..268435455, the 28-bit range; e.g. ci 268435456
        // fails.
        return tac > 0 && tac < 65535 && ci > 0 && ci < 268435456;
    }

    @Override
    public String toString() {
        return super.toString() + "{tac=" + tac + ", ci=" + ci + ", pci=" + pci + ", earfcn=" + earfcn
                + ", rsrp=" + rsrp + ", rsrq=" + rsrq + ", rssnr=" + rssnr + ", timingAdvance=" + timingAdvance + "}";
    }
}

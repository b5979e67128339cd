package com.amap.location.support.bean.cell;

import java.io.Serializable;

/**
 * One cell seen by the phone; the radio types extend it.
 */
public abstract class AmapCell implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;
    /** Value of getMccInt/getMncInt when mcc or mnc does not parse. */
    public static final int INVALID_MCC_MNC = 65535;

    public String mcc;
    public String mnc;
    /** Integer.MAX_VALUE when unknown. */
    public int signalStrength = Integer.MAX_VALUE;
    public int asuLevel;
    /** registered (serving) cell */
    public boolean main;
    /** read through getAllCellInfo (true) or the old cell-location API (false) */
    public boolean newApi;
    public int age;
    public long lastUpdateSystemMills;
    public long lastUpdateUtcMills;
    public long timeStamp;

    public AmapCell(boolean registered, boolean newApi) {
        this.main = registered;
        this.newApi = newApi;
    }

    public abstract int getAreaID();

    public abstract long getCellID();

    public abstract boolean valid();

    public int getMccInt() {
        return parse(mcc);
    }

    public int getMncInt() {
        return parse(mnc);
    }

    public void setMccInt(int value) {
        mcc = String.valueOf(value);
    }

    public void setMncInt(int value) {
        mnc = String.valueOf(value);
    }

    /** mcc:mnc:area:cell, e.g. "460:0:4567:123456". */
    public String getKey() {
        // Codes go through parseInt, so leading zeros are lost: mnc "00" and "0" give the same
        // key.
        return getMccInt() + ":" + getMncInt() + ":" + getAreaID() + ":" + getCellID();
    }

    /** The key, told apart by the API the cell was read with. */
    public String getKeyWithDifferentApi() {
        // For example "460:0:4567:123456:1" for a cell read through getAllCellInfo.
        return getKey() + ":" + (newApi ? 1 : 0);
    }

    /**
     * Null, empty or non-numeric text all land in the catch and give INVALID_MCC_MNC.
     */
    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return INVALID_MCC_MNC;
        }
    }

    @Override
    public AmapCell clone() {
        try {
            // A shallow copy; AmapCell's fields are primitives or Strings, so the copy shares
            // nothing that can change.
            return (AmapCell) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch is never taken.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{key=" + getKey() + ", main=" + main + ", newApi=" + newApi
                + ", signalStrength=" + signalStrength + ", asuLevel=" + asuLevel + ", age=" + age
                + ", lastUpdateUtcMills=" + lastUpdateUtcMills + "}";
    }
}

/*
 * Receiver of signal data, filtered by a bitmask built from the type constants.
 */
package com.amap.location.support.icecream;

public interface IcecreamSignalListener {
    /**
     * Each type is a distinct bit from 0x1 to 0x80, so getType can OR several together; for
     * example, CELL | WIFI = 0x6.
     */
    public static final long SIGNAL_TYPE_GSP = 0x1;
    public static final long SIGNAL_TYPE_CELL = 0x1 << 1;
    public static final long SIGNAL_TYPE_WIFI = 0x1 << 2;
    public static final long SIGNAL_TYPE_GNSS_MEASUREMENT = 0x1 << 3;
    public static final long SIGNAL_TYPE_GNSS_STATUS = 0x1 << 4;
    public static final long SIGNAL_TYPE_BLUETOOTH = 0x1 << 5;
    public static final long SIGNAL_TYPE_SATELLITE_FILE = 0x1 << 6;
    public static final long SIGNAL_TYPE_LINK_INFO = 0x1 << 7;

    void onSignalReceive(long type, Object... obj);
    long getType();
}

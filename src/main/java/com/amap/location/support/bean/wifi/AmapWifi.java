package com.amap.location.support.bean.wifi;

import java.io.Serializable;

/**
 * One Wi-Fi access point, from a scan or the current connection.
 */
public class AmapWifi implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /** BSSID as a number, see macToLong */
    public long mac;
    public int rssi;
    public String ssid;
    public int frequency;
    /** elapsed-realtime ms of the scan */
    public long timestamp;
    /** age in seconds when read */
    public short freshness;
    public boolean connected;
    public long lastUpdateUtcMills;

    public AmapWifi(boolean connected) {
        this.connected = connected;
    }

    public String getKey() {
        // The MAC's decimal number, e.g. "258" for 00:00:00:00:01:02.
        return String.valueOf(mac);
    }

    /**
     * "aa:bb:cc:dd:ee:ff" (":" or "-" between the bytes) to its 48-bit number; 0 when it does not parse.
     */
    public static long macToLong(String mac) {
        if (mac == null) {
            // 0 also comes from a parsable 00:00:00:00:00:00, so a 0 result alone does not show
            // the text failed.
            return 0;
        }
        // Separators may be mixed, e.g. "aa-bb:cc:dd:ee:ff" still splits into six parts.
        String[] parts = mac.trim().split("[:-]");
        if (parts.length != 6) {
            return 0;
        }
        long value = 0;
        try {
            for (String part : parts) {
                int b = Integer.parseInt(part, 16);
                // Rejects parts longer than two digits, such as "0aa", and negative ones, such as
                // "-1"; an empty part throws and gives 0.
                if (part.length() > 2 || b < 0) {
                    return 0;
                }
                // Six bytes fill the low 48 bits: "00:00:00:00:01:02" gives 0x0102 = 258.
                value = (value << 8) | b;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return value;
    }

    /** The inverse of macToLong: lower-case, ":" between the bytes. */
    public static String longToMac(long mac) {
        StringBuilder sb = new StringBuilder(17);
        for (int i = 5; i >= 0; i--) {
            // Only the low 48 bits are written; higher bits are ignored.
            int b = (int) ((mac >>> (i * 8)) & 0xff);
            // Pads to two digits, e.g. 10 becomes "0a".
            if (b < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(b));
            if (i > 0) {
                sb.append(':');
            }
        }
        return sb.toString();
    }

    @Override
    public AmapWifi clone() {
        try {
            // A shallow copy; every field is a primitive or a String, so nothing is shared that
            // can change.
            return (AmapWifi) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "AmapWifi{mac=" + longToMac(mac) + ", rssi=" + rssi + ", ssid=" + ssid + ", frequency=" + frequency
                + ", timestamp=" + timestamp + ", freshness=" + freshness + ", connected=" + connected + "}";
    }
}

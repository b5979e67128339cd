/*
 * Decodes beacon advertisements: extractIBeaconData finds a 23-byte manufacturer payload, and the
 * other helpers read fixed offsets of that payload, with the UUID at bytes 2 to 17, major at 18
 * and 19, minor at 20 and 21 and transmit power at 22, or turn signal strength into an approximate
 * distance. The accessors expect such an array and do no bounds checks.
 */
package com.amap.location.signal.impl.helper;

import android.bluetooth.le.ScanRecord;
import android.util.SparseArray;

public class BeaconUtils {

    private static final byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes();

    /**
     * Joins two bytes big-endian after masking off the sign, so 0x01 and 0x02 give 258 and 0xFF
     * and 0xFF give 65535 rather than a negative value.
     */
    public static int combineBytes(byte byte1, byte byte2) {
        return ((byte1 & 0xff) << 8) + (byte2 & 0xff);
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        // Two upper-case ASCII digits per byte, high nibble first; for example {0x0A, 0xF3} gives
        // "0AF3".
        byte[] hexChars = new byte[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * The input needs at least 18 bytes; the 32 hex characters are then split 8-4-4-4-12.
     */
    public static String bytesToUuid(byte[] bytes) {
        byte[] uuidBytes = new byte[16];

        // The UUID is from the third byte through the eighteenth byte.
        System.arraycopy(bytes, 2, uuidBytes, 0, 16);

        String hex = bytesToHex(uuidBytes);

        return hex.substring(0, 8) + "-"
                + hex.substring(8, 12) + "-"
                + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-"
                + hex.substring(20, 32);
    }

    public static double estimateDistance(int txPower, int rssi) {
        // Zero in either value is treated as no reading and gives -1.
        if (rssi == 0 || txPower == 0) {
            return -1.0;
        }

        // Both values are normally negative dBm, so the ratio is positive; for txPower -59 and
        // rssi -65 the ratio is about 1.10 and the curve gives about 2.0, while rssi -50 gives
        // ratio 0.85 and about 0.19.
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        } else {
            return (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
        }
    }

    public static int getTxPower(byte[] manufacturerData) {
        // Returned as a signed byte, so 0xC5 reads as -59, matching the negative rssi used by
        // estimateDistance.
        return manufacturerData[22];
    }

    public static int getMajor(byte[] manufacturerData) {
        return combineBytes(manufacturerData[18], manufacturerData[19]);
    }

    public static int getMinor(byte[] manufacturerData) {
        return combineBytes(manufacturerData[20], manufacturerData[21]);
    }

    public static byte[] extractIBeaconData(ScanRecord scanRecord) {
        byte[] bytes;
        // Manufacturer data is searched only when the record is non-null and its raw bytes are
        // null or not exactly 30 long; any other record returns null.
        if (scanRecord != null && (scanRecord.getBytes() == null || scanRecord.getBytes().length != 30)) {
            SparseArray<byte[]> tmpData = scanRecord.getManufacturerSpecificData();
            if (tmpData == null || tmpData.size() == 0) {
                return null;
            }

            int tmpDataLen = tmpData.size();
            for (int i = 0; i < tmpDataLen; i++) {
                int key = tmpData.keyAt(i);
                bytes = tmpData.get(key);
                // Accepts only the entry with manufacturer id 0x004c whose data is 23 bytes long
                // and starts with 0x02 0x15.
                if (key == 0x004c && bytes != null && bytes.length == 23
                        && bytes[0] == 0x0002 && bytes[1] == 0x0015) {
                    return bytes;
                }
            }
            return null;
        } else {
            return null;
        }
    }

}

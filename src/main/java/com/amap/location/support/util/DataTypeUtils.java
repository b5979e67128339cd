package com.amap.location.support.util;

/**
 * Splits a long into two ints and joins them back, to carry it through int-only message fields.
 */
public class DataTypeUtils {

    /** {high 32 bits, low 32 bits}. */
    public static int[] parseInt(long value) {
        // >>> keeps the high bits as they are: parseInt(-1) gives {-1, -1}.
        return new int[]{(int) (value >>> 32), (int) value};
    }

    public static long getLong(int high, int low) {
        // low is masked so its sign does not fill the high half: getLong(0, -1) is 4294967295, not
        // -1.
        return ((long) high << 32) | (low & 0xFFFFFFFFL);
    }
}

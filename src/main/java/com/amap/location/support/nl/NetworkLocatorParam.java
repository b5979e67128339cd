/*
 * Process-wide singleton table of locator parameters that can be dumped as one line and emptied.
 */
package com.amap.location.support.nl;

import java.util.Hashtable;
import java.util.Map;

public class NetworkLocatorParam extends Hashtable<String, String> {

    private static NetworkLocatorParam sInstance = new NetworkLocatorParam();

    private NetworkLocatorParam() {

    }

    public static NetworkLocatorParam getInstance() {
        return sInstance;
    }

    @Override
    public synchronized String toString() {
        // Entries are joined as "key:value" separated by "|", e.g. "a:1|b:2", in Hashtable
        // iteration order. The trailing separator is cut off.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : entrySet()) {
            sb.append(entry.getKey()).append(":").append(entry.getValue()).append("|");
        }

        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Hashtable's own methods also lock this instance, so no put can slip in between the dump and
     * the clear.
     */
    public synchronized String toStringAndClear() {
        String str = toString();
        clear();
        return str;
    }
}

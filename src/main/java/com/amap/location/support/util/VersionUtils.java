/*
 * Returns the support library version as a fixed string literal.
 */
package com.amap.location.support.util;

public class VersionUtils {

    public static String getSupportLibVersion() {
        return "15.20.20260521150841";
    }
}

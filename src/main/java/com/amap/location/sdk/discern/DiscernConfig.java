/*
 * Static settings shared by the checks; the manager overwrites them from the stored config.
 */
package com.amap.location.sdk.discern;

public class DiscernConfig {
    public static String[] apps;
    public static String packageName = "com.autonavi.minimap";
    public static int time = 3;
    public static boolean test = false;
}

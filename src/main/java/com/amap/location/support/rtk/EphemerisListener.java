/*
 * Callback that receives the current ephemeris file path and its file name.
 */
package com.amap.location.support.rtk;

public interface EphemerisListener {
    void onChange(String fileName, String sourceName);
}

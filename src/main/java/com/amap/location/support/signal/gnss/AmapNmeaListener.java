/*
 * Receives each NMEA sentence as text, with its timestamp.
 */
package com.amap.location.support.signal.gnss;

public interface AmapNmeaListener {

    void onNmeaReceived(long timestamp, String nmea);
}

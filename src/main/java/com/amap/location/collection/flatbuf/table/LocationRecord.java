/*
 * Writes GNSS location tables in two shapes that share one ten-slot layout: the fingerprint shape
 * leaves aveSnr unwritten and the track shape fills it. Every argument is stored exactly as given,
 * so callers must convert to the stated units first.
 */
package com.amap.location.collection.flatbuf.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * One GNSS fix: times in ms, coordinates in degrees times 1E6, altitude, accuracy and speed in whole units, bearing in degrees.
 * Field slots: 0 utcTime, 1 time, 2 longitude, 3 latitude, 4 altitude, 5 accuracy, 6 speed, 7 bearing, 8 satelliteCount, 9 aveSnr.
 */
public final class LocationRecord extends Table {
  /** The fingerprint form: every field but aveSnr. */
  public static int createLocation(FlatBufferBuilder builder, long utcTime, long time, int longitude, int latitude, int altitude, int accuracy, int speed, short bearing, byte satelliteCount) {
    // Fields go in by falling size (longs, then ints, short, byte), which keeps the builder's
    // alignment padding small. The order has no effect on slot numbers.
    builder.startObject(10);
    addUtcTime(builder, utcTime);
    addTime(builder, time);
    addLongitude(builder, longitude);
    addLatitude(builder, latitude);
    addAltitude(builder, altitude);
    addAccuracy(builder, accuracy);
    addSpeed(builder, speed);
    addBearing(builder, bearing);
    // aveSnr is skipped, so fingerprint locations read it as 0.
    addSatelliteCount(builder, satelliteCount);
    return builder.endObject();
  }

  /** The track form: the fingerprint fields and aveSnr. */
  public static int createLocationWithSnr(FlatBufferBuilder builder, long utcTime, long time, int longitude, int latitude, int altitude, int accuracy, int speed, short bearing, byte satelliteCount, short aveSnr) {
    builder.startObject(10);
    addUtcTime(builder, utcTime);
    addTime(builder, time);
    addLongitude(builder, longitude);
    addLatitude(builder, latitude);
    addAltitude(builder, altitude);
    addAccuracy(builder, accuracy);
    addSpeed(builder, speed);
    addBearing(builder, bearing);
    // The short aveSnr goes before the byte satelliteCount to keep the larger-first order.
    addAveSnr(builder, aveSnr);
    addSatelliteCount(builder, satelliteCount);
    return builder.endObject();
  }

  public static void addUtcTime(FlatBufferBuilder builder, long utcTime) { builder.addLong(0, utcTime, 0L); }
  public static void addTime(FlatBufferBuilder builder, long time) { builder.addLong(1, time, 0L); }
  /**
   * Example: 116.397128 degrees times 1E6 is 116397128. At this scale the int range reaches about
   * 2147 degrees, so any longitude fits.
   */
  public static void addLongitude(FlatBufferBuilder builder, int longitude) { builder.addInt(2, longitude, 0); }
  public static void addLatitude(FlatBufferBuilder builder, int latitude) { builder.addInt(3, latitude, 0); }
  public static void addAltitude(FlatBufferBuilder builder, int altitude) { builder.addInt(4, altitude, 0); }
  public static void addAccuracy(FlatBufferBuilder builder, int accuracy) { builder.addInt(5, accuracy, 0); }
  public static void addSpeed(FlatBufferBuilder builder, int speed) { builder.addInt(6, speed, 0); }
  /**
   * A short holds bearings up to 360, which a signed byte, capped at 127, could not.
   */
  public static void addBearing(FlatBufferBuilder builder, short bearing) { builder.addShort(7, bearing, 0); }
  public static void addSatelliteCount(FlatBufferBuilder builder, byte satelliteCount) { builder.addByte(8, satelliteCount, 0); }
  public static void addAveSnr(FlatBufferBuilder builder, short aveSnr) { builder.addShort(9, aveSnr, 0); }
}

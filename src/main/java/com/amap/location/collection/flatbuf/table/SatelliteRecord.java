/*
 * Writes one satellite's values as small fields: bytes for id, signal, elevation and the used
 * flag, and a short for azimuth.
 */
package com.amap.location.collection.flatbuf.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * One satellite of a track point.
 * Field slots: 0 svid, 1 cn0, 2 elevation, 3 azimuth, 4 usedInFix.
 */
public final class SatelliteRecord extends Table {
  public static int createSatelliteRecord(FlatBufferBuilder builder, byte svid, byte cn0, byte elevation, short azimuth, byte usedInFix) {
    builder.startObject(5);
    // The short azimuth is added before the bytes to keep larger fields first.
    addAzimuth(builder, azimuth);
    addSvid(builder, svid);
    addCn0(builder, cn0);
    addElevation(builder, elevation);
    addUsedInFix(builder, usedInFix);
    return builder.endObject();
  }

  /**
   * Java bytes are signed, so a value above 127 cast to byte turns negative; a reader must mask
   * with 0xFF to get 128 to 255 back.
   */
  public static void addSvid(FlatBufferBuilder builder, byte svid) { builder.addByte(0, svid, 0); }
  public static void addCn0(FlatBufferBuilder builder, byte cn0) { builder.addByte(1, cn0, 0); }
  public static void addElevation(FlatBufferBuilder builder, byte elevation) { builder.addByte(2, elevation, 0); }
  /**
   * Azimuth uses a short because values up to 359 degrees do not fit a signed byte.
   */
  public static void addAzimuth(FlatBufferBuilder builder, short azimuth) { builder.addShort(3, azimuth, 0); }
  public static void addUsedInFix(FlatBufferBuilder builder, byte usedInFix) { builder.addByte(4, usedInFix, 0); }
}

/*
 * Writes CDMA cell tables into a FlatBuffers buffer. Both create methods reserve the same seven
 * slots, so one schema reads either form; the legacy form leaves slot 6 unwritten.
 */
package com.amap.location.collection.flatbuf.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * A CDMA cell with its base-station position; the legacy form has no ASU level.
 * Field slots: 0 sid, 1 nid, 2 bid, 3 latitude, 4 longitude, 5 signalStrength, 6 asuLevel.
 */
public final class CdmaCell extends Table {
  /** Old API: no ASU level. */
  public static int createLegacyCdmaCell(FlatBufferBuilder builder, int sid, int nid, int bid, int latitude, int longitude, int signalStrength) {
    // FlatBuffers does not allow nesting, so no other table or vector may be started between
    // startObject and endObject.
    builder.startObject(7);
    addSid(builder, sid);
    addNid(builder, nid);
    addBid(builder, bid);
    addLatitude(builder, latitude);
    addLongitude(builder, longitude);
    // asuLevel is never added here, so it reads as 0, the same value a new-form cell with ASU
    // level 0 gives.
    addSignalStrength(builder, signalStrength);
    return builder.endObject();
  }

  /** New API: every field. */
  public static int createCdmaCell(FlatBufferBuilder builder, int sid, int nid, int bid, int latitude, int longitude, int signalStrength, int asuLevel) {
    builder.startObject(7);
    addSid(builder, sid);
    addNid(builder, nid);
    addBid(builder, bid);
    addLatitude(builder, latitude);
    addLongitude(builder, longitude);
    addSignalStrength(builder, signalStrength);
    addAsuLevel(builder, asuLevel);
    return builder.endObject();
  }

  /**
   * The third argument is the default: a value equal to 0 is not stored and reads back as 0.
   */
  public static void addSid(FlatBufferBuilder builder, int sid) { builder.addInt(0, sid, 0); }
  public static void addNid(FlatBufferBuilder builder, int nid) { builder.addInt(1, nid, 0); }
  public static void addBid(FlatBufferBuilder builder, int bid) { builder.addInt(2, bid, 0); }
  public static void addLatitude(FlatBufferBuilder builder, int latitude) { builder.addInt(3, latitude, 0); }
  public static void addLongitude(FlatBufferBuilder builder, int longitude) { builder.addInt(4, longitude, 0); }
  public static void addSignalStrength(FlatBufferBuilder builder, int signalStrength) { builder.addInt(5, signalStrength, 0); }
  public static void addAsuLevel(FlatBufferBuilder builder, int asuLevel) { builder.addInt(6, asuLevel, 0); }
}

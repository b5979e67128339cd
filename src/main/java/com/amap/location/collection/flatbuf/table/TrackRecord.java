/*
 * Writes one track sample that links an already-built location table and satellite vector by
 * offset, plus a byte switch.
 */
package com.amap.location.collection.flatbuf.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * One track sample: a GNSS fix, its satellites and the GNSS type switch.
 * Field slots: 0 location, 1 satellites, 2 gnssType.
 */
public final class TrackRecord extends Table {
  /**
   * Both offsets must come from tables or vectors finished before this call. An offset of 0 is
   * skipped, leaving that field absent.
   */
  public static int createTrackRecord(FlatBufferBuilder builder, int locationOffset, int satellitesOffset, byte gnssType) {
    builder.startObject(3);
    addLocation(builder, locationOffset);
    addSatellites(builder, satellitesOffset);
    addGnssType(builder, gnssType);
    return builder.endObject();
  }

  public static void addLocation(FlatBufferBuilder builder, int locationOffset) { builder.addOffset(0, locationOffset, 0); }
  public static void addSatellites(FlatBufferBuilder builder, int satellitesOffset) { builder.addOffset(1, satellitesOffset, 0); }
  public static void addGnssType(FlatBufferBuilder builder, byte gnssType) { builder.addByte(2, gnssType, 0); }

  /**
   * Each entry must be a SatelliteRecord offset created earlier in this same builder.
   */
  public static int createSatellitesVector(FlatBufferBuilder builder, int[] data) { return builder.createVectorOfTables(data); }
}

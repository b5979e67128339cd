package com.amap.location.collection.flatbuf.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * One fingerprint sample: a GNSS fix with the cells and access points seen there.
 * Field slots: 0 location, 1 cell, 2 wifi.
 */
public final class Fingerprint extends Table {
  /**
   * The location, cell and wifi offsets must exist before this call, and nothing else may be built
   * between start and endFingerprint.
   */
  public static void startFingerprint(FlatBufferBuilder builder) { builder.startObject(3); }
  public static void addLocation(FlatBufferBuilder builder, int locationOffset) { builder.addOffset(0, locationOffset, 0); }
  public static void addCell(FlatBufferBuilder builder, int cellOffset) { builder.addOffset(1, cellOffset, 0); }
  public static void addWifi(FlatBufferBuilder builder, int wifiOffset) { builder.addOffset(2, wifiOffset, 0); }
  public static int endFingerprint(FlatBufferBuilder builder) { return builder.endObject(); }
}

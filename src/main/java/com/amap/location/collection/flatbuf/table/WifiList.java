/*
 * Builds a one-field FlatBuffers table holding a vector of access-point tables: createWifisVector
 * packs finished table offsets into a vector, then createWifiList stores that vector's offset in
 * slot 0.
 */
package com.amap.location.collection.flatbuf.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * The access points of one fingerprint.
 * Field slots: 0 wifis.
 */
public final class WifiList extends Table {
  public static int createWifiList(FlatBufferBuilder builder, int wifisOffset) {
    builder.startObject(1);
    addWifis(builder, wifisOffset);
    return builder.endObject();
  }

  public static void addWifis(FlatBufferBuilder builder, int wifisOffset) { builder.addOffset(0, wifisOffset, 0); }

  public static int createWifisVector(FlatBufferBuilder builder, int[] data) { return builder.createVectorOfTables(data); }
}

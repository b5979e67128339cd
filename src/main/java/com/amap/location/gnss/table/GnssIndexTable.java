/*
 * Builds a vector of table offsets, pushed last to first so they read in array order; each offset
 * must come from an object already ended in the same builder.
 */
package com.amap.location.gnss.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssIndexTable extends Table {
  public static int createOffsetVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
}

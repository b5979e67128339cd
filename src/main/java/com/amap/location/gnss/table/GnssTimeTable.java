/*
 * Provides the steps for a three-slot FlatBuffers table of two longs and one offset. The offset
 * vector from createOffsetVector, or another finished object, must be built before start, and end
 * returns the table offset.
 */
package com.amap.location.gnss.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssTimeTable extends Table {
  public static void start(FlatBufferBuilder builder) { builder.startObject(3); }
  public static void addLong0(FlatBufferBuilder builder, long long0) { builder.addLong(0, long0, 0L); }
  public static void addLong1(FlatBufferBuilder builder, long long1) { builder.addLong(1, long1, 0L); }
  public static void addOffset2(FlatBufferBuilder builder, int gnssPositionTable2Offset) { builder.addOffset(2, gnssPositionTable2Offset, 0); }
  /**
   * Empty input gives a zero-length vector whose offset is still valid for slot 2.
   */
  public static int createOffsetVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static int end(FlatBufferBuilder builder) { return builder.endObject(); }
}

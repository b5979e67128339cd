/*
 * Writes a four-slot FlatBuffers table in steps. Build the offset vector with createOffsetVector
 * and any referenced tables first, then call start, add the slots, and call end to get the table
 * offset.
 */
package com.amap.location.gnss.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssStatusTable extends Table {
  public static void start(FlatBufferBuilder builder) { builder.startObject(4); }
  public static void addLong0(FlatBufferBuilder builder, long long0) { builder.addLong(0, long0, 0L); }
  public static void addLong1(FlatBufferBuilder builder, long long1) { builder.addLong(1, long1, 0L); }
  public static void addOffset2(FlatBufferBuilder builder, int gnssReduceDataBean2Offset) { builder.addOffset(2, gnssReduceDataBean2Offset, 0); }
  /**
   * Offsets are pushed last to first so the vector keeps array order; each must already exist in
   * this builder.
   */
  public static int createOffsetVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void addOffset3(FlatBufferBuilder builder, int measurementsOffset3) { builder.addOffset(3, measurementsOffset3, 0); }
  public static int end(FlatBufferBuilder builder) { return builder.endObject(); }
}

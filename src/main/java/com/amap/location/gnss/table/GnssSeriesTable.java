/*
 * Writes a three-slot FlatBuffers table whose slot 2 refers to a float vector. Call
 * createFloatVector first, then pass its offset to createSeries, which returns the table offset.
 */
package com.amap.location.gnss.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssSeriesTable extends Table {
  public static int createSeries(FlatBufferBuilder builder, int cpN40, long time1, int data2) {
    builder.startObject(3);
    addLong1(builder, time1);
    addOffset2(builder, data2);
    addInt0(builder, cpN40);
    return end(builder);
  }

  public static void addInt0(FlatBufferBuilder builder, int int0) { builder.addInt(0, int0, 0); }
  public static void addLong1(FlatBufferBuilder builder, long long1) { builder.addLong(1, long1, 0L); }
  public static void addOffset2(FlatBufferBuilder builder, int data2) { builder.addOffset(2, data2, 0); }
  /**
   * Floats are four bytes with four-byte alignment and are pushed last to first, so {1.5f, 2.5f}
   * reads back in that order.
   */
  public static int createFloatVector(FlatBufferBuilder builder, float[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addFloat(data[i]); return builder.endVector(); }
  public static int end(FlatBufferBuilder builder) { return builder.endObject(); }
}

/*
 * Writes a nine-slot FlatBuffers table in steps: start, the add helpers, then end. Nested objects
 * and vectors must be built beforehand because the builder allows only one open object at a time.
 * The int and offset vector helpers supply offsets for its offset slots.
 */
package com.amap.location.gnss.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssObservationTable extends Table {
  public static void start(FlatBufferBuilder builder) { builder.startObject(9); }
  public static void addLong0(FlatBufferBuilder builder, long long0) { builder.addLong(0, long0, 0L); }
  public static void addByte1(FlatBufferBuilder builder, byte byte1) { builder.addByte(1, byte1, 0); }
  public static void addOffset2(FlatBufferBuilder builder, int gnssLBSRed2Offset) { builder.addOffset(2, gnssLBSRed2Offset, 0); }
  public static void addOffset3(FlatBufferBuilder builder, int gnssJSRed3Offset) { builder.addOffset(3, gnssJSRed3Offset, 0); }
  /**
   * Ints are pushed from the end of the array backwards so that readers see them in their original
   * order.
   */
  public static int createIntVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
  public static void addOffset4(FlatBufferBuilder builder, int gnssLBSRed4Offset) { builder.addOffset(4, gnssLBSRed4Offset, 0); }
  public static void addOffset5(FlatBufferBuilder builder, int idInterval5Offset) { builder.addOffset(5, idInterval5Offset, 0); }
  public static int createOffsetVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void addOffset6(FlatBufferBuilder builder, int locationInfo6Offset) { builder.addOffset(6, locationInfo6Offset, 0); }
  /**
   * Zero is the default, so 0.0 is not written and a reader gets 0.0 back from the default.
   */
  public static void addDouble7(FlatBufferBuilder builder, double double7) { builder.addDouble(7, double7, 0.0); }
  public static void addOffset8(FlatBufferBuilder builder, int gnssClockRed8Offset) { builder.addOffset(8, gnssClockRed8Offset, 0); }
  public static int end(FlatBufferBuilder builder) { return builder.endObject(); }
}

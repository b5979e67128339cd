/*
 * Holds the writers for a twenty-three-slot FlatBuffers table that is filled in steps. The caller
 * first creates the int, double and offset vectors and any nested tables, then calls start, adds
 * the slots it wants, and calls end to get the table offset. The vector helpers return offsets for
 * the add helpers of the offset slots, and none of them may run between start and end. Any scalar
 * or offset left at zero is left out of the buffer.
 */
package com.amap.location.gnss.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssMeasureTable extends Table {
  /**
   * Opens slots 0 through 22, matching the highest add helper below.
   */
  public static void start(FlatBufferBuilder builder) { builder.startObject(23); }
  public static void addInt0(FlatBufferBuilder builder, int int0) { builder.addInt(0, int0, 0); }
  public static void addLong1(FlatBufferBuilder builder, long long1) { builder.addLong(1, long1, 0L); }
  public static void addInt2(FlatBufferBuilder builder, int int2) { builder.addInt(2, int2, 0); }
  public static void addInt3(FlatBufferBuilder builder, int int3) { builder.addInt(3, int3, 0); }
  public static void addInt4(FlatBufferBuilder builder, int int4) { builder.addInt(4, int4, 0); }
  public static void addOffset5(FlatBufferBuilder builder, int locationInfo5Offset) { builder.addOffset(5, locationInfo5Offset, 0); }
  public static void addInt6(FlatBufferBuilder builder, int int6) { builder.addInt(6, int6, 0); }
  public static void addOffset7(FlatBufferBuilder builder, int gnssRequestSource7Offset) { builder.addOffset(7, gnssRequestSource7Offset, 0); }
  public static void addInt8(FlatBufferBuilder builder, int int8) { builder.addInt(8, int8, 0); }
  public static void addInt9(FlatBufferBuilder builder, int int9) { builder.addInt(9, int9, 0); }
  public static void addInt10(FlatBufferBuilder builder, int int10) { builder.addInt(10, int10, 0); }
  public static void addInt11(FlatBufferBuilder builder, int int11) { builder.addInt(11, int11, 0); }
  public static void addInt12(FlatBufferBuilder builder, int int12) { builder.addInt(12, int12, 0); }
  public static void addOffset13(FlatBufferBuilder builder, int tableTpp13Offset) { builder.addOffset(13, tableTpp13Offset, 0); }
  public static int createIntVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
  public static void addOffset14(FlatBufferBuilder builder, int smallApps14Offset) { builder.addOffset(14, smallApps14Offset, 0); }
  /**
   * Doubles take eight bytes each and the vector is aligned to eight, so a two-element array
   * reserves sixteen bytes after its length prefix. Elements go in from last to first so they read
   * back in array order.
   */
  public static int createDoubleVector(FlatBufferBuilder builder, double[] data) { builder.startVector(8, data.length, 8); for (int i = data.length - 1; i >= 0; i--) builder.addDouble(data[i]); return builder.endVector(); }
  public static void addOffset15(FlatBufferBuilder builder, int batch15Offset) { builder.addOffset(15, batch15Offset, 0); }
  /**
   * Builds exactly the same layout as createDoubleVector.
   */
  public static int createDoubleVectorAlt(FlatBufferBuilder builder, double[] data) { builder.startVector(8, data.length, 8); for (int i = data.length - 1; i >= 0; i--) builder.addDouble(data[i]); return builder.endVector(); }
  public static void addOffset16(FlatBufferBuilder builder, int smallGnss16Offset) { builder.addOffset(16, smallGnss16Offset, 0); }
  public static void addOffset17(FlatBufferBuilder builder, int specialFunc17Offset) { builder.addOffset(17, specialFunc17Offset, 0); }
  public static void addOffset18(FlatBufferBuilder builder, int smallActivity18Offset) { builder.addOffset(18, smallActivity18Offset, 0); }
  /**
   * Each element must be an offset already produced in this builder, such as an ended table. The
   * builder stores each one relative to its own position, so the offsets are only meaningful
   * inside this buffer.
   */
  public static int createOffsetVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void addOffset19(FlatBufferBuilder builder, int activities19Offset) { builder.addOffset(19, activities19Offset, 0); }
  public static void addOffset20(FlatBufferBuilder builder, int smallPoi20Offset) { builder.addOffset(20, smallPoi20Offset, 0); }
  public static void addOffset21(FlatBufferBuilder builder, int pois21Offset) { builder.addOffset(21, pois21Offset, 0); }
  public static int createOffsetVectorAlt(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void addOffset22(FlatBufferBuilder builder, int pkgs22Offset) { builder.addOffset(22, pkgs22Offset, 0); }
  public static int end(FlatBufferBuilder builder) { return builder.endObject(); }
}

/*
 * Gives step-by-step writers for a thirteen-slot FlatBuffers table. A caller first builds any
 * vectors or other objects it refers to, then calls start, the add helpers it needs, and end,
 * which returns the table offset. Slots that are never added are absent and read as their zero
 * default. createIntVector produces an int vector whose offset can go into an offset slot.
 */
package com.amap.location.gnss.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssFixTable extends Table {
  /**
   * Must not be called while another table or vector in the same builder is still open.
   */
  public static void start(FlatBufferBuilder builder) { builder.startObject(13); }
  public static void addLong0(FlatBufferBuilder builder, long long0) { builder.addLong(0, long0, 0L); }
  public static void addOffset1(FlatBufferBuilder builder, int provider1Offset) { builder.addOffset(1, provider1Offset, 0); }
  public static void addOffset2(FlatBufferBuilder builder, int traceSort2Offset) { builder.addOffset(2, traceSort2Offset, 0); }
  public static void addOffset3(FlatBufferBuilder builder, int traceMask3Offset) { builder.addOffset(3, traceMask3Offset, 0); }
  public static void addByte4(FlatBufferBuilder builder, byte byte4) { builder.addByte(4, byte4, 0); }
  public static void addByte5(FlatBufferBuilder builder, byte byte5) { builder.addByte(5, byte5, 0); }
  public static void addShort6(FlatBufferBuilder builder, short short6) { builder.addShort(6, short6, 0); }
  public static void addShort7(FlatBufferBuilder builder, short short7) { builder.addShort(7, short7, 0); }
  public static void addOffset8(FlatBufferBuilder builder, int provider8Offset) { builder.addOffset(8, provider8Offset, 0); }
  /**
   * Elements are pushed from last to first because the builder fills its buffer from the end, so
   * {7, 8, 9} is stored and read back as 7, 8, 9. An empty array yields an empty vector, and a
   * null array throws NullPointerException on data.length.
   */
  public static int createIntVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
  public static void addOffset9(FlatBufferBuilder builder, int uv9Offset) { builder.addOffset(9, uv9Offset, 0); }
  public static void addOffset10(FlatBufferBuilder builder, int securityCode10Offset) { builder.addOffset(10, securityCode10Offset, 0); }
  public static void addOffset11(FlatBufferBuilder builder, int address11Offset) { builder.addOffset(11, address11Offset, 0); }
  public static void addOffset12(FlatBufferBuilder builder, int jSon12Offset) { builder.addOffset(12, jSon12Offset, 0); }
  public static int end(FlatBufferBuilder builder) { return builder.endObject(); }
}

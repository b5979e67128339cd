/*
 * Provides writers for a sixteen-slot FlatBuffers table built in steps. Referenced tables and
 * vectors are created first, then the caller runs start, the chosen add helpers and end, which
 * returns the table offset. Int and offset vectors come from the two create helpers and are
 * attached through offset slots. Byte and short slots take one and two bytes, so adding the wider
 * fields before them avoids padding.
 */
package com.amap.location.gnss.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssNavTable extends Table {
  public static void start(FlatBufferBuilder builder) { builder.startObject(16); }
  public static void addLong0(FlatBufferBuilder builder, long long0) { builder.addLong(0, long0, 0L); }
  /**
   * The byte is widened and compared with the default zero, so a zero byte is not stored.
   */
  public static void addByte1(FlatBufferBuilder builder, byte byte1) { builder.addByte(1, byte1, 0); }
  public static void addOffset2(FlatBufferBuilder builder, int gnssReduceNavTable2Offset) { builder.addOffset(2, gnssReduceNavTable2Offset, 0); }
  public static void addOffset3(FlatBufferBuilder builder, int gnssDopTable3Offset) { builder.addOffset(3, gnssDopTable3Offset, 0); }
  public static void addByte4(FlatBufferBuilder builder, byte byte4) { builder.addByte(4, byte4, 0); }
  public static void addShort5(FlatBufferBuilder builder, short short5) { builder.addShort(5, short5, 0); }
  public static void addShort6(FlatBufferBuilder builder, short short6) { builder.addShort(6, short6, 0); }
  public static void addShort7(FlatBufferBuilder builder, short short7) { builder.addShort(7, short7, 0); }
  public static void addOffset8(FlatBufferBuilder builder, int gnssReceiverTimeTable8Offset) { builder.addOffset(8, gnssReceiverTimeTable8Offset, 0); }
  /**
   * Values are added last to first so the stored vector keeps array order; for {1, 2}, the count 2
   * precedes eight bytes of data.
   */
  public static int createIntVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addInt(data[i]); return builder.endVector(); }
  public static void addOffset9(FlatBufferBuilder builder, int wifis9Offset) { builder.addOffset(9, wifis9Offset, 0); }
  public static void addOffset10(FlatBufferBuilder builder, int cells10Offset) { builder.addOffset(10, cells10Offset, 0); }
  /**
   * Elements must be offsets of objects already finished in this builder; zero-length input gives
   * an empty vector.
   */
  public static int createOffsetVector(FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void addOffset11(FlatBufferBuilder builder, int gnssAgcTable11Offset) { builder.addOffset(11, gnssAgcTable11Offset, 0); }
  public static void addByte12(FlatBufferBuilder builder, byte byte12) { builder.addByte(12, byte12, 0); }
  public static void addOffset13(FlatBufferBuilder builder, int altitudeProvider13Offset) { builder.addOffset(13, altitudeProvider13Offset, 0); }
  public static void addLong14(FlatBufferBuilder builder, long long14) { builder.addLong(14, long14, 0L); }
  public static void addOffset15(FlatBufferBuilder builder, int giroTable15Offset) { builder.addOffset(15, giroTable15Offset, 0); }
  public static int end(FlatBufferBuilder builder) { return builder.endObject(); }
}

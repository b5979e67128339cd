/*
 * Serializes one signal record as a nine-slot FlatBuffers table of plain scalars through
 * createSignal, which returns the finished table's offset. No slot holds an offset, so nothing
 * needs to be built first, but no other object may be open in the builder.
 */
package com.amap.location.gnss.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssSignalTable extends Table {
  public static int createSignal(FlatBufferBuilder builder, byte constellationType0, int svid1, float azimuth2, float elevation3, float cn04, int carrierFrequency5, byte predictType6, byte nav7, float iono8) {
    // Four-byte ints and floats are added before the three bytes so the single-byte fields pack at
    // the end without padding between wider ones. A zero byte, such as constellationType0 = 0, is
    // not stored and reads as zero.
    builder.startObject(9);
    addFloat8(builder, iono8);
    addInt5(builder, carrierFrequency5);
    addFloat4(builder, cn04);
    addFloat3(builder, elevation3);
    addFloat2(builder, azimuth2);
    addInt1(builder, svid1);
    addByte7(builder, nav7);
    addByte6(builder, predictType6);
    addByte0(builder, constellationType0);
    return end(builder);
  }

  public static void addByte0(FlatBufferBuilder builder, byte byte0) { builder.addByte(0, byte0, 0); }
  public static void addInt1(FlatBufferBuilder builder, int int1) { builder.addInt(1, int1, 0); }
  public static void addFloat2(FlatBufferBuilder builder, float float2) { builder.addFloat(2, float2, 0.0); }
  public static void addFloat3(FlatBufferBuilder builder, float float3) { builder.addFloat(3, float3, 0.0); }
  public static void addFloat4(FlatBufferBuilder builder, float float4) { builder.addFloat(4, float4, 0.0); }
  public static void addInt5(FlatBufferBuilder builder, int int5) { builder.addInt(5, int5, 0); }
  public static void addByte6(FlatBufferBuilder builder, byte byte6) { builder.addByte(6, byte6, 0); }
  public static void addByte7(FlatBufferBuilder builder, byte byte7) { builder.addByte(7, byte7, 0); }
  public static void addFloat8(FlatBufferBuilder builder, float float8) { builder.addFloat(8, float8, 0.0); }
  public static int end(FlatBufferBuilder builder) { return builder.endObject(); }
}

/*
 * Writes one ephemeris record as a twelve-slot FlatBuffers table in a single createEphemeris call,
 * which returns the finished table's offset. Slot 3 takes an offset, so the object it refers to
 * must already be built in the same builder before this call.
 */
package com.amap.location.gnss.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssEphemerisTable extends Table {
  public static int createEphemeris(FlatBufferBuilder builder, long wv0, long tow1, long tow21, int calID3, double tgd4, double isc5, double axisSemimajor6, float deltaN7, float eccentricity8, float armc9, long pv10, int splitKey11) {
    // The seven longs and doubles are added before the int, the floats and the offset, so the
    // eight-byte values stay aligned with little padding. The builder omits any zero value: for
    // example, tgd4 = 0.0 writes nothing and a reader gets 0.0 from the default.
    builder.startObject(12);
    addLong10(builder, pv10);
    addDouble6(builder, axisSemimajor6);
    addDouble5(builder, isc5);
    addDouble4(builder, tgd4);
    addLong2(builder, tow21);
    addLong1(builder, tow1);
    addLong0(builder, wv0);
    addInt11(builder, splitKey11);
    addFloat9(builder, armc9);
    addFloat8(builder, eccentricity8);
    addFloat7(builder, deltaN7);
    addOffset3(builder, calID3);
    return end(builder);
  }

  public static void addLong0(FlatBufferBuilder builder, long long0) { builder.addLong(0, long0, 0L); }
  public static void addLong1(FlatBufferBuilder builder, long long1) { builder.addLong(1, long1, 0L); }
  public static void addLong2(FlatBufferBuilder builder, long long2) { builder.addLong(2, long2, 0L); }
  /**
   * Passing zero leaves slot 3 absent instead of storing a reference.
   */
  public static void addOffset3(FlatBufferBuilder builder, int calID3) { builder.addOffset(3, calID3, 0); }
  public static void addDouble4(FlatBufferBuilder builder, double double4) { builder.addDouble(4, double4, 0.0); }
  public static void addDouble5(FlatBufferBuilder builder, double double5) { builder.addDouble(5, double5, 0.0); }
  public static void addDouble6(FlatBufferBuilder builder, double double6) { builder.addDouble(6, double6, 0.0); }
  public static void addFloat7(FlatBufferBuilder builder, float float7) { builder.addFloat(7, float7, 0.0); }
  public static void addFloat8(FlatBufferBuilder builder, float float8) { builder.addFloat(8, float8, 0.0); }
  public static void addFloat9(FlatBufferBuilder builder, float float9) { builder.addFloat(9, float9, 0.0); }
  public static void addLong10(FlatBufferBuilder builder, long long10) { builder.addLong(10, long10, 0L); }
  public static void addInt11(FlatBufferBuilder builder, int int11) { builder.addInt(11, int11, 0); }
  public static int end(FlatBufferBuilder builder) { return builder.endObject(); }
}

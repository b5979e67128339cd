/*
 * Serializes a velocity record as an eleven-slot FlatBuffers table in one createVelocity call,
 * which returns the table offset. Every slot is a scalar, so nothing must be built first, but no
 * other object may be open in the same builder.
 */
package com.amap.location.gnss.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssVelocityTable extends Table {
  public static int createVelocity(FlatBufferBuilder builder, double vX0, double vY1, double vZ2, double yaw3, long yawAccuracy4, int thr5, int filt6, long currentFFP7, double azimuth8, long iodc9, double rate10) {
    // The nine eight-byte doubles and longs are written before the two ints so the wide fields
    // stay aligned with minimal padding; the order of the add calls does not change where a reader
    // finds a slot. Any zero argument, for instance rate10 = 0.0, is omitted and read back from
    // the default.
    builder.startObject(11);
    addDouble10(builder, rate10);
    addLong9(builder, iodc9);
    addDouble8(builder, azimuth8);
    addLong7(builder, currentFFP7);
    addLong4(builder, yawAccuracy4);
    addDouble3(builder, yaw3);
    addDouble2(builder, vZ2);
    addDouble1(builder, vY1);
    addDouble0(builder, vX0);
    addInt6(builder, filt6);
    addInt5(builder, thr5);
    return end(builder);
  }

  public static void addDouble0(FlatBufferBuilder builder, double double0) { builder.addDouble(0, double0, 0.0); }
  public static void addDouble1(FlatBufferBuilder builder, double double1) { builder.addDouble(1, double1, 0.0); }
  public static void addDouble2(FlatBufferBuilder builder, double double2) { builder.addDouble(2, double2, 0.0); }
  public static void addDouble3(FlatBufferBuilder builder, double double3) { builder.addDouble(3, double3, 0.0); }
  public static void addLong4(FlatBufferBuilder builder, long long4) { builder.addLong(4, long4, 0L); }
  public static void addInt5(FlatBufferBuilder builder, int int5) { builder.addInt(5, int5, 0); }
  public static void addInt6(FlatBufferBuilder builder, int int6) { builder.addInt(6, int6, 0); }
  public static void addLong7(FlatBufferBuilder builder, long long7) { builder.addLong(7, long7, 0L); }
  public static void addDouble8(FlatBufferBuilder builder, double double8) { builder.addDouble(8, double8, 0.0); }
  public static void addLong9(FlatBufferBuilder builder, long long9) { builder.addLong(9, long9, 0L); }
  public static void addDouble10(FlatBufferBuilder builder, double double10) { builder.addDouble(10, double10, 0.0); }
  public static int end(FlatBufferBuilder builder) { return builder.endObject(); }
}

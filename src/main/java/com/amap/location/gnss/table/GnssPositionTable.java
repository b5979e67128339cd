/*
 * Serializes a position record as a seven-slot FlatBuffers table in one createPosition call, which
 * returns the table's offset. Slots 5 and 6 hold offsets, so the objects they refer to must be
 * complete in the same builder before the call.
 */
package com.amap.location.gnss.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssPositionTable extends Table {
  public static int createPosition(FlatBufferBuilder builder, long systemTime0, double latitude1, double longtitude2, float accuracy3, float altitude4, int gnssDataBeansOffset5, int activitiesOffset6) {
    // The two doubles and the long are added first and the offsets and floats after, grouping
    // eight-byte and four-byte fields to limit padding; the builder drops zero values.
    builder.startObject(7);
    addDouble2(builder, longtitude2);
    addDouble1(builder, latitude1);
    addLong0(builder, systemTime0);
    addOffset6(builder, activitiesOffset6);
    addOffset5(builder, gnssDataBeansOffset5);
    addFloat4(builder, altitude4);
    addFloat3(builder, accuracy3);
    return end(builder);
  }

  public static void addLong0(FlatBufferBuilder builder, long long0) { builder.addLong(0, long0, 0L); }
  public static void addDouble1(FlatBufferBuilder builder, double double1) { builder.addDouble(1, double1, 0.0); }
  public static void addDouble2(FlatBufferBuilder builder, double double2) { builder.addDouble(2, double2, 0.0); }
  public static void addFloat3(FlatBufferBuilder builder, float float3) { builder.addFloat(3, float3, 0.0); }
  public static void addFloat4(FlatBufferBuilder builder, float float4) { builder.addFloat(4, float4, 0.0); }
  public static void addOffset5(FlatBufferBuilder builder, int gnssDataBeansOffset5) { builder.addOffset(5, gnssDataBeansOffset5, 0); }
  public static void addOffset6(FlatBufferBuilder builder, int activitiesOffset6) { builder.addOffset(6, activitiesOffset6, 0); }
  public static int end(FlatBufferBuilder builder) { return builder.endObject(); }
}

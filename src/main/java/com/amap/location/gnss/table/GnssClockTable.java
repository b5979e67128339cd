/*
 * Serializes one clock record as a twenty-slot FlatBuffers table: createClock opens the table,
 * writes every field through the per-slot add helpers and closes it with end, which returns the
 * table's offset in the builder. Slot 9 holds an offset, so the object it points to must already
 * be finished in the same builder before createClock runs, because the builder rejects starting a
 * table while another object is still open. Each helper passes zero as the default. The builder
 * drops any field equal to its default, so a reader sees zero for that field and it takes no
 * space.
 */
package com.amap.location.gnss.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssClockTable extends Table {
  /**
   * The thirteen eight-byte doubles and longs go in first, then the seven four-byte ints, offset
   * and float, which keeps padding between fields low; the slot numbers, not this call order,
   * decide where a reader finds each value. All twenty slots are written, so any change to the
   * count in startObject or to a slot number here must match whatever reads this buffer.
   */
  public static int createClock(FlatBufferBuilder builder, int fullBiasNano0, double timeNano1, double biasNano2, double driftNanosPerSecond3, float uncertaintyNs4, long fullTimeOfWeekNs5, double fullTimeOfWeekNsUnc6, double satelliteClockBiasNs7, double satelliteClockDriftNsPerSec8, int signalsOffset9, int aidingType10, int variableAidingClassId11, double satelliteClockBiasNsUnc12, double satelliteClockDriftNsPerSecUnc13, long timeOfWeekNs14, long gpsTimeNs15, double gpsTimeNsUnc16, int health17, int flag18, double sensorTime19) {
    builder.startObject(20);
    addDouble19(builder, sensorTime19);
    addDouble16(builder, gpsTimeNsUnc16);
    addLong15(builder, gpsTimeNs15);
    addLong14(builder, timeOfWeekNs14);
    addDouble13(builder, satelliteClockDriftNsPerSecUnc13);
    addDouble12(builder, satelliteClockBiasNsUnc12);
    addDouble8(builder, satelliteClockDriftNsPerSec8);
    addDouble7(builder, satelliteClockBiasNs7);
    addDouble6(builder, fullTimeOfWeekNsUnc6);
    addLong5(builder, fullTimeOfWeekNs5);
    addDouble3(builder, driftNanosPerSecond3);
    addDouble2(builder, biasNano2);
    addDouble1(builder, timeNano1);
    addInt18(builder, flag18);
    addInt17(builder, health17);
    addInt11(builder, variableAidingClassId11);
    addInt10(builder, aidingType10);
    addOffset9(builder, signalsOffset9);
    addFloat4(builder, uncertaintyNs4);
    addInt0(builder, fullBiasNano0);
    return end(builder);
  }

  public static void addDouble1(FlatBufferBuilder builder, double double1) { builder.addDouble(1, double1, 0.0); }
  public static void addDouble2(FlatBufferBuilder builder, double double2) { builder.addDouble(2, double2, 0.0); }
  public static void addDouble3(FlatBufferBuilder builder, double double3) { builder.addDouble(3, double3, 0.0); }
  /**
   * The float is compared with a double zero, so both 0.0f and -0.0f are left out and read back as
   * plain zero, while NaN differs from zero and is written.
   */
  public static void addFloat4(FlatBufferBuilder builder, float float4) { builder.addFloat(4, float4, 0.0); }
  public static void addInt0(FlatBufferBuilder builder, int int0) { builder.addInt(0, int0, 0); }
  public static void addLong5(FlatBufferBuilder builder, long long5) { builder.addLong(5, long5, 0L); }
  public static void addDouble6(FlatBufferBuilder builder, double double6) { builder.addDouble(6, double6, 0.0); }
  public static void addDouble7(FlatBufferBuilder builder, double double7) { builder.addDouble(7, double7, 0.0); }
  public static void addDouble8(FlatBufferBuilder builder, double double8) { builder.addDouble(8, double8, 0.0); }
  /**
   * An offset of zero counts as the default and is skipped, so slot 9 is then absent rather than
   * pointing at position zero.
   */
  public static void addOffset9(FlatBufferBuilder builder, int signalsOffset9) { builder.addOffset(9, signalsOffset9, 0); }
  public static void addInt10(FlatBufferBuilder builder, int int10) { builder.addInt(10, int10, 0); }
  public static void addInt11(FlatBufferBuilder builder, int int11) { builder.addInt(11, int11, 0); }
  public static void addDouble12(FlatBufferBuilder builder, double double12) { builder.addDouble(12, double12, 0.0); }
  public static void addDouble13(FlatBufferBuilder builder, double double13) { builder.addDouble(13, double13, 0.0); }
  public static void addLong14(FlatBufferBuilder builder, long long14) { builder.addLong(14, long14, 0L); }
  public static void addLong15(FlatBufferBuilder builder, long long15) { builder.addLong(15, long15, 0L); }
  public static void addDouble16(FlatBufferBuilder builder, double double16) { builder.addDouble(16, double16, 0.0); }
  public static void addInt17(FlatBufferBuilder builder, int int17) { builder.addInt(17, int17, 0); }
  public static void addInt18(FlatBufferBuilder builder, int int18) { builder.addInt(18, int18, 0); }
  public static void addDouble19(FlatBufferBuilder builder, double double19) { builder.addDouble(19, double19, 0.0); }
  public static int end(FlatBufferBuilder builder) { return builder.endObject(); }
}

/*
 * Builds the FlatBuffers table of one WCDMA cell: createWcdmaCell opens an object with eight
 * slots, writes each int through its add helper and returns the finished table's offset from
 * endObject. The add helpers may also be called one by one between a caller's own startObject(8)
 * and endObject.
 */
package com.amap.location.collection.flatbuf.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * A WCDMA cell.
 * Field slots: 0 mcc, 1 mnc, 2 lac, 3 cid, 4 psc, 5 signalStrength, 6 uarfcn, 7 asuLevel.
 */
public final class WcdmaCell extends Table {
  /**
   * A value equal to addInt's default 0 is normally not written, and readers get 0 back for it, so
   * a real 0 and an absent field look alike.
   */
  public static int createWcdmaCell(FlatBufferBuilder builder, int mcc, int mnc, int lac, int cid, int psc, int signalStrength, int uarfcn, int asuLevel) {
    builder.startObject(8);
    addMcc(builder, mcc);
    addMnc(builder, mnc);
    addLac(builder, lac);
    addCid(builder, cid);
    addPsc(builder, psc);
    addSignalStrength(builder, signalStrength);
    addUarfcn(builder, uarfcn);
    addAsuLevel(builder, asuLevel);
    return builder.endObject();
  }

  public static void addMcc(FlatBufferBuilder builder, int mcc) { builder.addInt(0, mcc, 0); }
  public static void addMnc(FlatBufferBuilder builder, int mnc) { builder.addInt(1, mnc, 0); }
  public static void addLac(FlatBufferBuilder builder, int lac) { builder.addInt(2, lac, 0); }
  public static void addCid(FlatBufferBuilder builder, int cid) { builder.addInt(3, cid, 0); }
  public static void addPsc(FlatBufferBuilder builder, int psc) { builder.addInt(4, psc, 0); }
  public static void addSignalStrength(FlatBufferBuilder builder, int signalStrength) { builder.addInt(5, signalStrength, 0); }
  public static void addUarfcn(FlatBufferBuilder builder, int uarfcn) { builder.addInt(6, uarfcn, 0); }
  public static void addAsuLevel(FlatBufferBuilder builder, int asuLevel) { builder.addInt(7, asuLevel, 0); }
}

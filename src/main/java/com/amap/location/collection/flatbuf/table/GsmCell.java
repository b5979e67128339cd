/*
 * Writes GSM cell tables. The legacy form fills only slots 2, 3, 4 and 8, and the new form fills
 * all ten. Both reserve ten slots, so slot numbers match and unwritten fields read as 0.
 */
package com.amap.location.collection.flatbuf.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * A GSM cell; the legacy form carries only what the old API gives.
 * Field slots: 0 mcc, 1 mnc, 2 lac, 3 cid, 4 signalStrength, 5 arfcn, 6 bsic, 7 asuLevel, 8 psc, 9 timingAdvance.
 */
public final class GsmCell extends Table {
  /** Old API: area, cell, signal and psc only. */
  public static int createLegacyGsmCell(FlatBufferBuilder builder, int lac, int cid, int signalStrength, int psc) {
    builder.startObject(10);
    addLac(builder, lac);
    addCid(builder, cid);
    addSignalStrength(builder, signalStrength);
    addPsc(builder, psc);
    // mcc, mnc, arfcn, bsic, asuLevel and timingAdvance are not written, so they read as 0. A
    // reader cannot tell them apart from a new-form cell whose values are 0.
    return builder.endObject();
  }

  /** New API: every field. */
  public static int createGsmCell(FlatBufferBuilder builder, int mcc, int mnc, int lac, int cid, int signalStrength, int arfcn, int bsic, int asuLevel, int psc, int timingAdvance) {
    // All fields are ints added in slot order, so the order does not change the padding.
    builder.startObject(10);
    addMcc(builder, mcc);
    addMnc(builder, mnc);
    addLac(builder, lac);
    addCid(builder, cid);
    addSignalStrength(builder, signalStrength);
    addArfcn(builder, arfcn);
    addBsic(builder, bsic);
    addAsuLevel(builder, asuLevel);
    addPsc(builder, psc);
    addTimingAdvance(builder, timingAdvance);
    return builder.endObject();
  }

  /**
   * A value equal to 0 is skipped rather than stored; for example, a cell with cid 0 keeps no cid
   * field at all.
   */
  public static void addMcc(FlatBufferBuilder builder, int mcc) { builder.addInt(0, mcc, 0); }
  public static void addMnc(FlatBufferBuilder builder, int mnc) { builder.addInt(1, mnc, 0); }
  public static void addLac(FlatBufferBuilder builder, int lac) { builder.addInt(2, lac, 0); }
  public static void addCid(FlatBufferBuilder builder, int cid) { builder.addInt(3, cid, 0); }
  public static void addSignalStrength(FlatBufferBuilder builder, int signalStrength) { builder.addInt(4, signalStrength, 0); }
  public static void addArfcn(FlatBufferBuilder builder, int arfcn) { builder.addInt(5, arfcn, 0); }
  public static void addBsic(FlatBufferBuilder builder, int bsic) { builder.addInt(6, bsic, 0); }
  public static void addAsuLevel(FlatBufferBuilder builder, int asuLevel) { builder.addInt(7, asuLevel, 0); }
  public static void addPsc(FlatBufferBuilder builder, int psc) { builder.addInt(8, psc, 0); }
  public static void addTimingAdvance(FlatBufferBuilder builder, int timingAdvance) { builder.addInt(9, timingAdvance, 0); }
}

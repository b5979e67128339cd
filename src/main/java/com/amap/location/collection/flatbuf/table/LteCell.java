/*
 * Writes LTE cell tables with all nine fields in one create call; there is no legacy form. Packing
 * the signal value happens before the call, so this table stores whatever int it is given.
 */
package com.amap.location.collection.flatbuf.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * An LTE cell; signal holds the packed rsrp/rsrq/rssnr/asu bytes or the ASU level alone.
 * Field slots: 0 mcc, 1 mnc, 2 tac, 3 ci, 4 pci, 5 signalStrength, 6 earfcn, 7 signal, 8 timingAdvance.
 */
public final class LteCell extends Table {
  public static int createLteCell(FlatBufferBuilder builder, int mcc, int mnc, int tac, int ci, int pci, int signalStrength, int earfcn, int signal, int timingAdvance) {
    // All nine fields are ints added in slot order. Each value equal to 0 is left out and reads
    // back as 0.
    builder.startObject(9);
    addMcc(builder, mcc);
    addMnc(builder, mnc);
    addTac(builder, tac);
    addCi(builder, ci);
    addPci(builder, pci);
    addSignalStrength(builder, signalStrength);
    addEarfcn(builder, earfcn);
    // The int holds either the packed bytes or the bare ASU level, and the table does not record
    // which one the writer chose.
    addSignal(builder, signal);
    addTimingAdvance(builder, timingAdvance);
    return builder.endObject();
  }

  public static void addMcc(FlatBufferBuilder builder, int mcc) { builder.addInt(0, mcc, 0); }
  public static void addMnc(FlatBufferBuilder builder, int mnc) { builder.addInt(1, mnc, 0); }
  public static void addTac(FlatBufferBuilder builder, int tac) { builder.addInt(2, tac, 0); }
  public static void addCi(FlatBufferBuilder builder, int ci) { builder.addInt(3, ci, 0); }
  public static void addPci(FlatBufferBuilder builder, int pci) { builder.addInt(4, pci, 0); }
  public static void addSignalStrength(FlatBufferBuilder builder, int signalStrength) { builder.addInt(5, signalStrength, 0); }
  public static void addEarfcn(FlatBufferBuilder builder, int earfcn) { builder.addInt(6, earfcn, 0); }
  public static void addSignal(FlatBufferBuilder builder, int signal) { builder.addInt(7, signal, 0); }
  public static void addTimingAdvance(FlatBufferBuilder builder, int timingAdvance) { builder.addInt(8, timingAdvance, 0); }
}

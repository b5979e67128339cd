/*
 * Writes NR cell tables in one create call. nci is the only long field; the other seven are ints.
 */
package com.amap.location.collection.flatbuf.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * An NR cell; signal holds the packed ss/ssSinr/asu bytes or the ASU level alone.
 * Field slots: 0 mcc, 1 mnc, 2 tac, 3 pci, 4 nci, 5 signalStrength, 6 signal, 7 nrarfcn.
 */
public final class NrCell extends Table {
  public static int createNrCell(FlatBufferBuilder builder, int mcc, int mnc, int tac, int pci, long nci, int signalStrength, int signal, int nrarfcn) {
    builder.startObject(8);
    // nci goes first because adding the 8-byte field before the 4-byte ones needs the least
    // alignment padding. Slot numbers come from the add methods, not from this order.
    addNci(builder, nci);
    addMcc(builder, mcc);
    addMnc(builder, mnc);
    addTac(builder, tac);
    addPci(builder, pci);
    addSignalStrength(builder, signalStrength);
    addSignal(builder, signal);
    addNrarfcn(builder, nrarfcn);
    return builder.endObject();
  }

  public static void addMcc(FlatBufferBuilder builder, int mcc) { builder.addInt(0, mcc, 0); }
  public static void addMnc(FlatBufferBuilder builder, int mnc) { builder.addInt(1, mnc, 0); }
  public static void addTac(FlatBufferBuilder builder, int tac) { builder.addInt(2, tac, 0); }
  public static void addPci(FlatBufferBuilder builder, int pci) { builder.addInt(3, pci, 0); }
  /**
   * Like every other field, an nci of 0 is not stored and reads back as 0.
   */
  public static void addNci(FlatBufferBuilder builder, long nci) { builder.addLong(4, nci, 0L); }
  public static void addSignalStrength(FlatBufferBuilder builder, int signalStrength) { builder.addInt(5, signalStrength, 0); }
  public static void addSignal(FlatBufferBuilder builder, int signal) { builder.addInt(6, signal, 0); }
  public static void addNrarfcn(FlatBufferBuilder builder, int nrarfcn) { builder.addInt(7, nrarfcn, 0); }
}

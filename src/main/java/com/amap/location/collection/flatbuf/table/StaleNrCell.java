/*
 * Writes a table for an NR cell that has gone from view, keyed by tac and the long nci, with its
 * age.
 */
package com.amap.location.collection.flatbuf.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * An NR cell seen before and gone now; age in seconds.
 * Field slots: 0 type, 1 tac, 2 nci, 3 age.
 */
public final class StaleNrCell extends Table {
  public static int createStaleNrCell(FlatBufferBuilder builder, byte type, int tac, long nci, short age) {
    builder.startObject(4);
    // The long nci comes first, then the int, short and byte, so larger fields lead.
    addNci(builder, nci);
    addTac(builder, tac);
    addAge(builder, age);
    addType(builder, type);
    return builder.endObject();
  }

  public static void addType(FlatBufferBuilder builder, byte type) { builder.addByte(0, type, 0); }
  public static void addTac(FlatBufferBuilder builder, int tac) { builder.addInt(1, tac, 0); }
  public static void addNci(FlatBufferBuilder builder, long nci) { builder.addLong(2, nci, 0L); }
  /**
   * The short age tops out at 32767 seconds, roughly nine hours.
   */
  public static void addAge(FlatBufferBuilder builder, short age) { builder.addShort(3, age, 0); }
}

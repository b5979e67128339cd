/*
 * Writes a table for a CDMA cell that has gone from view, keyed by sid, nid and bid, with its age.
 */
package com.amap.location.collection.flatbuf.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * A CDMA cell seen before and gone now; age in seconds.
 * Field slots: 0 type, 1 sid, 2 nid, 3 bid, 4 age.
 */
public final class StaleCdmaCell extends Table {
  public static int createStaleCdmaCell(FlatBufferBuilder builder, byte type, int sid, int nid, int bid, short age) {
    builder.startObject(5);
    // The ints come first, then the short age, then the byte type, so larger fields lead.
    addSid(builder, sid);
    addNid(builder, nid);
    addBid(builder, bid);
    addAge(builder, age);
    addType(builder, type);
    return builder.endObject();
  }

  public static void addType(FlatBufferBuilder builder, byte type) { builder.addByte(0, type, 0); }
  public static void addSid(FlatBufferBuilder builder, int sid) { builder.addInt(1, sid, 0); }
  public static void addNid(FlatBufferBuilder builder, int nid) { builder.addInt(2, nid, 0); }
  public static void addBid(FlatBufferBuilder builder, int bid) { builder.addInt(3, bid, 0); }
  /**
   * A short holds at most 32767 seconds, about nine hours; a larger int cast to short wraps
   * around.
   */
  public static void addAge(FlatBufferBuilder builder, short age) { builder.addShort(4, age, 0); }
}

package com.amap.location.collection.flatbuf.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * A cell seen before and gone now, keyed by area and cell id (also used for LTE and WCDMA); age in seconds.
 * Field slots: 0 type, 1 lac, 2 cid, 3 age.
 */
public final class StaleGsmCell extends Table {
  public static int createStaleGsmCell(FlatBufferBuilder builder, byte type, int lac, int cid, short age) {
    builder.startObject(4);
    // lac and cid together key the cell. age, a short, caps at 32767 seconds, about 9.1 hours.
    addLac(builder, lac);
    addCid(builder, cid);
    addAge(builder, age);
    // type, the only byte, goes last to limit padding.
    addType(builder, type);
    return builder.endObject();
  }

  public static void addType(FlatBufferBuilder builder, byte type) { builder.addByte(0, type, 0); }
  public static void addLac(FlatBufferBuilder builder, int lac) { builder.addInt(1, lac, 0); }
  public static void addCid(FlatBufferBuilder builder, int cid) { builder.addInt(2, cid, 0); }
  public static void addAge(FlatBufferBuilder builder, short age) { builder.addShort(3, age, 0); }
}

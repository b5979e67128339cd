package com.amap.location.collection.flatbuf.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * One live cell: flags, age, and the cell table under its type (1 GSM, 2 CDMA, 3 LTE, 4 WCDMA, 5 NR).
 * Field slots: 0 main, 1 newApi, 2 age, 3 cellType, 4 cell.
 */
public final class CellRecord extends Table {
  public static int createCellRecord(FlatBufferBuilder builder, byte main, byte newApi, short age, byte cellType, int cellOffset) {
    builder.startObject(5);
    // Fields are added largest first (4-byte offset, short, then bytes) so the builder pads less.
    // The order changes neither the slots nor what a reader sees.
    addCell(builder, cellOffset);
    addAge(builder, age);
    addMain(builder, main);
    addNewApi(builder, newApi);
    addCellType(builder, cellType);
    return builder.endObject();
  }

  public static void addMain(FlatBufferBuilder builder, byte main) { builder.addByte(0, main, 0); }
  public static void addNewApi(FlatBufferBuilder builder, byte newApi) { builder.addByte(1, newApi, 0); }
  public static void addAge(FlatBufferBuilder builder, short age) { builder.addShort(2, age, 0); }
  public static void addCellType(FlatBufferBuilder builder, byte cellType) { builder.addByte(3, cellType, 0); }
  /**
   * The cell table must be finished before createCellRecord; cellType tells the reader which table
   * it is.
   */
  public static void addCell(FlatBufferBuilder builder, int cellOffset) { builder.addOffset(4, cellOffset, 0); }
}

package com.amap.location.collection.flatbuf.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * One stale cell under its type (1 GSM/LTE/WCDMA, 2 CDMA, 3 NR); an unknown type has no cell.
 * Field slots: 0 cellType, 1 cell.
 */
public final class StaleCell extends Table {
  public static int createStaleCell(FlatBufferBuilder builder, byte cellType, int cellOffset) {
    builder.startObject(2);
    // For an unknown type cellOffset is 0 and the cell field is left out. The offset goes before
    // the byte to limit padding.
    addCell(builder, cellOffset);
    addCellType(builder, cellType);
    return builder.endObject();
  }

  public static void addCellType(FlatBufferBuilder builder, byte cellType) { builder.addByte(0, cellType, 0); }
  public static void addCell(FlatBufferBuilder builder, int cellOffset) { builder.addOffset(1, cellOffset, 0); }
}

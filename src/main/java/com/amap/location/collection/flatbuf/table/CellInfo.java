/*
 * Writes the table that groups one fingerprint's cell data, linking an id string, a version number
 * and two vectors of cell tables by offset.
 */
package com.amap.location.collection.flatbuf.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * The cells of one fingerprint: operator id, cache version, live and stale cells.
 * Field slots: 0 id, 1 version, 2 cells, 3 staleCells.
 */
public final class CellInfo extends Table {
  /**
   * Each offset must point to a string or vector already finished in this builder before
   * startObject. An offset of 0 equals the default, so it is left out and the field reads as
   * absent.
   */
  public static int createCellInfo(FlatBufferBuilder builder, int idOffset, int version, int cellsOffset, int staleCellsOffset) {
    builder.startObject(4);
    addId(builder, idOffset);
    addVersion(builder, version);
    addCells(builder, cellsOffset);
    addStaleCells(builder, staleCellsOffset);
    return builder.endObject();
  }

  public static void addId(FlatBufferBuilder builder, int idOffset) { builder.addOffset(0, idOffset, 0); }
  public static void addVersion(FlatBufferBuilder builder, int version) { builder.addInt(1, version, 0); }
  public static void addCells(FlatBufferBuilder builder, int cellsOffset) { builder.addOffset(2, cellsOffset, 0); }
  public static void addStaleCells(FlatBufferBuilder builder, int staleCellsOffset) { builder.addOffset(3, staleCellsOffset, 0); }

  /**
   * Writes a vector of table offsets; every entry must be an offset returned by endObject on this
   * same builder.
   */
  public static int createCellsVector(FlatBufferBuilder builder, int[] data) { return builder.createVectorOfTables(data); }

  public static int createStaleCellsVector(FlatBufferBuilder builder, int[] data) { return builder.createVectorOfTables(data); }
}

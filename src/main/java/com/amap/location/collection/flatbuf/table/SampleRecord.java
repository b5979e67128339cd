/*
 * Wraps one already-encoded sample as a byte vector with a type tag.
 */
package com.amap.location.collection.flatbuf.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * One stored sample: its type (0 fingerprint, 1 track) and its bytes.
 * Field slots: 0 type, 1 data.
 */
public final class SampleRecord extends Table {
  public static int createSampleRecord(FlatBufferBuilder builder, byte type, int dataOffset) {
    builder.startObject(2);
    // The byte vector must already be built with createDataVector. Its offset goes in before the
    // byte type to keep larger fields first.
    addData(builder, dataOffset);
    addType(builder, type);
    return builder.endObject();
  }

  public static void addType(FlatBufferBuilder builder, byte type) { builder.addByte(0, type, 0); }
  public static void addData(FlatBufferBuilder builder, int dataOffset) { builder.addOffset(1, dataOffset, 0); }

  /**
   * Copies the array into the builder and returns the offset for createSampleRecord.
   */
  public static int createDataVector(FlatBufferBuilder builder, byte[] data) { return builder.createByteVector(data); }
}

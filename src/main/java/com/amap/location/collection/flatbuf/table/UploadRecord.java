/*
 * Writes the top table of an upload: two byte vectors and a vector of sample tables, all linked by
 * offset. The vectors must be built first and createUploadRecord called last, since FlatBuffers
 * cannot build a vector while a table is open.
 */
package com.amap.location.collection.flatbuf.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * One upload: the header bytes, optional extra bytes and the samples.
 * Field slots: 0 location, 1 extra, 2 samples.
 */
public final class UploadRecord extends Table {
  /**
   * An extraOffset of 0 is skipped, so the extra bytes are left out when none were built.
   */
  public static int createUploadRecord(FlatBufferBuilder builder, int locationOffset, int extraOffset, int samplesOffset) {
    builder.startObject(3);
    addLocation(builder, locationOffset);
    addExtra(builder, extraOffset);
    addSamples(builder, samplesOffset);
    return builder.endObject();
  }

  public static void addLocation(FlatBufferBuilder builder, int locationOffset) { builder.addOffset(0, locationOffset, 0); }
  public static void addExtra(FlatBufferBuilder builder, int extraOffset) { builder.addOffset(1, extraOffset, 0); }
  public static void addSamples(FlatBufferBuilder builder, int samplesOffset) { builder.addOffset(2, samplesOffset, 0); }

  /**
   * Both byte helpers copy the array into the builder and return its offset.
   */
  public static int createLocationVector(FlatBufferBuilder builder, byte[] data) { return builder.createByteVector(data); }

  public static int createExtraVector(FlatBufferBuilder builder, byte[] data) { return builder.createByteVector(data); }

  /**
   * Stores the offsets of finished tables, such as those from createSampleRecord, in the order
   * given.
   */
  public static int createSamplesVector(FlatBufferBuilder builder, int[] data) { return builder.createVectorOfTables(data); }
}

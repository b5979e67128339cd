/*
 * Writes a three-field FlatBuffers table holding an id, a byte-vector value and a time. The value
 * vector must be made with createValueVector before createRecord opens the table, because
 * FlatBuffers cannot start a vector while a table is open. The offset that createValueVector
 * returns is what createRecord takes as value.
 */
package com.amap.location.uptunnel.flatbuf;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class DataBlockBuilder extends Table {
	public static int createRecord(FlatBufferBuilder builder, int id, int value, long time) {
		builder.startObject(3);
		addTime(builder, time);
		addValue(builder, value);
		addId(builder, id);
		return endRecord(builder);
	}

	public static void addId(FlatBufferBuilder builder, int id) {
		builder.addInt(0, id, 0);
	}
	public static void addValue(FlatBufferBuilder builder, int value) {
		builder.addOffset(1, value, 0);
	}
	public static int createValueVector(FlatBufferBuilder builder, byte[] data) {
		builder.startVector(1, data.length, 1);
		// Bytes are added last to first because the builder fills its buffer from the end, which
		// leaves them in their original order.
		for (int i = data.length - 1; i >= 0; i--) builder.addByte(data[i]);
		return builder.endVector();
	}
	public static void addTime(FlatBufferBuilder builder, long time) {
		builder.addLong(2, time, 0L);
	}
	public static int endRecord(FlatBufferBuilder builder) {
		return builder.endObject();
	}
}

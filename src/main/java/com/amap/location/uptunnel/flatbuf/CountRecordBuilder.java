/*
 * Writes a three-field FlatBuffers table with id in slot 0, type in slot 1 and time in slot 2.
 * createRecord adds the 8-byte time before the ints to limit alignment padding. Any field equal to
 * its default 0 is not stored and reads back as 0.
 */
package com.amap.location.uptunnel.flatbuf;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class CountRecordBuilder extends Table {
	public static int createRecord(FlatBufferBuilder builder, int id, int type, long time) {
		builder.startObject(3);
		addTime(builder, time);
		addType(builder, type);
		addId(builder, id);
		return endRecord(builder);
	}

	public static void addId(FlatBufferBuilder builder, int id) {
		builder.addInt(0, id, 0);
	}
	public static void addType(FlatBufferBuilder builder, int type) {
		builder.addInt(1, type, 0);
	}
	public static void addTime(FlatBufferBuilder builder, long time) {
		builder.addLong(2, time, 0L);
	}
	public static int endRecord(FlatBufferBuilder builder) {
		return builder.endObject();
	}
}

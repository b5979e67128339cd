/*
 * Assembles the root FlatBuffers table of a batch, with header, payload and trailer offsets in
 * slots 0, 2 and 3 and a one-byte flag in slot 1. Callers build the child objects and vectors
 * first. They then call startBatch, the add methods and endBatch, and pass the result to finish,
 * which writes the root offset so the buffer can be read.
 */
package com.amap.location.uptunnel.flatbuf;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class LogBatchBuilder extends Table {
	public static void startBatch(FlatBufferBuilder builder) {
		builder.startObject(4);
	}

	public static void addHeader(FlatBufferBuilder builder, int header) {
		builder.addOffset(0, header, 0);
	}
	public static void addFlag(FlatBufferBuilder builder, byte flag) {
		builder.addByte(1, flag, 0);
	}
	public static void addPayload(FlatBufferBuilder builder, int payload) {
		builder.addOffset(2, payload, 0);
	}
	public static int createIdsVector(FlatBufferBuilder builder, int[] data) {
		builder.startVector(4, data.length, 4);
		// Each element is an offset to an object already written. The two vector methods are
		// identical and fill in reverse so that the order is kept.
		for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]);
		return builder.endVector();
	}
	public static void addTrailer(FlatBufferBuilder builder, int trailer) {
		builder.addOffset(3, trailer, 0);
	}
	public static int createItemsVector(FlatBufferBuilder builder, int[] data) {
		builder.startVector(4, data.length, 4);
		for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]);
		return builder.endVector();
	}
	public static int endBatch(FlatBufferBuilder builder) {
		return builder.endObject();
	}
	public static void finish(FlatBufferBuilder builder, int offset) {
		builder.finish(offset);
	}
}

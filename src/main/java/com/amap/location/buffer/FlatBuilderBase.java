/*
 * Holds one little-endian heap buffer, allocated once per instance, and a SafeFlatBuilder that
 * writes into it. reset re-initializes that builder on the same buffer, so a subclass can reuse
 * one builder for every build instead of allocating a new one.
 */
package com.amap.location.buffer;

import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * #############################################
 * 用于对FlatBuffer Builder的简要封装
 * 支持继承
 * 允许内部使用全局Builder，只需要重置即可
 * #############################################
 */
public abstract class FlatBuilderBase {
    SafeFlatBuilder builder;
    private ByteBuffer _b;

    FlatBuilderBase(int size) {
        _b = ByteBuffer.allocate(size);
        _b.order(ByteOrder.LITTLE_ENDIAN);
        builder = new SafeFlatBuilder(_b);
    }

    /**
     * 重置buffer
     *
     * @return 重置后的对象
     */
    public FlatBuilderBase reset() {
        builder.init(_b, FlatBufferBuilder.HeapByteBufferFactory.INSTANCE);
        return this;
    }
}

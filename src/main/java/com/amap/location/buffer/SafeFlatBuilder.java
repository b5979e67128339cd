/*
 * Extends FlatBufferBuilder so that string encoding cannot abort a build. If createString throws,
 * the value is logged and an empty string is written instead, which still hands the caller a
 * usable offset.
 */
package com.amap.location.buffer;

import com.amap.location.support.log.ALLog;
import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;

/**
 * #############################################
 * 加固FlatBufferBuilder
 * #############################################
 */
public class SafeFlatBuilder extends FlatBufferBuilder {

    SafeFlatBuilder(ByteBuffer buffer) {
        super(buffer);
    }

    @Override
    public int createString(CharSequence s) {
        try {
            return super.createString(s);
        } catch (Throwable ex) {
            ALLog.e("RobustFlatBufferBuilder",s == null ? "null" : s.toString(),ex);
        }
        return super.createString("");
    }
}

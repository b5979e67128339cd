/*
 * Reads and writes a FlatBuffers table of thirteen header fields: a product id and an OS version
 * byte, a 64-bit device MAC, and ten strings. Readers wrap a little-endian buffer with
 * getRootAsTHeader and then call the accessors. Each accessor looks up its slot in the table's
 * vtable and falls back to 0 or null when the slot is absent. Writers first create every string in
 * the FlatBufferBuilder, then call createTHeader (or startTHeader, the add methods and
 * endTHeader), and pass the returned offset to finishTHeaderBuffer.
 */
package com.amap.location.support.header;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Holds only bb and bb_pos, so one instance can be pointed at another table through __assign
 * instead of allocating a new view.
 */
public final class THeader extends Table {
    public static THeader getRootAsTHeader(ByteBuffer byteBuffer) {
        return getRootAsTHeader(byteBuffer, new THeader());
    }

    public static THeader getRootAsTHeader(ByteBuffer byteBuffer, THeader header) {
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The int at the buffer's position is the root table's offset relative to that position;
        // for example, position 0 holding 12 puts the table at byte 12. Switching the buffer to
        // little-endian is a side effect that FlatBuffers reading requires.
        return header.__assign(byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position(), byteBuffer);
    }

    public void __init(int position, ByteBuffer byteBuffer) {
        this.bb_pos = position;
        this.bb = byteBuffer;
    }

    public THeader __assign(int position, ByteBuffer byteBuffer) {
        __init(position, byteBuffer);
        return this;
    }

    public byte productId() {
        // The vtable slot for field id n is 4 + 2n, so productId (id 0) is slot 4 and mapkey (id
        // 12) is slot 28. __offset returns 0 when the field was not written, which includes a
        // field left at its default.
        int offset = __offset(4);
        if (offset != 0) {
            return this.bb.get(offset + this.bb_pos);
        }
        return (byte) 0;
    }

    public String packageName() {
        int offset = __offset(6);
        if (offset != 0) {
            // __string follows the stored offset to a length-prefixed UTF-8 string and decodes a
            // new String on every call.
            return __string(offset + this.bb_pos);
        }
        return null;
    }

    public ByteBuffer packageNameAsByteBuffer() {
        // Gives the string's raw bytes (element size 1) as a view of the same buffer without
        // decoding, or null when the field is absent.
        return __vector_as_bytebuffer(6, 1);
    }

    public String productVerion() {
        int offset = __offset(8);
        if (offset != 0) {
            return __string(offset + this.bb_pos);
        }
        return null;
    }

    public ByteBuffer productVerionAsByteBuffer() {
        return __vector_as_bytebuffer(8, 1);
    }

    public byte osVer() {
        int offset = __offset(10);
        if (offset != 0) {
            return this.bb.get(offset + this.bb_pos);
        }
        return (byte) 0;
    }

    public String adiu() {
        int offset = __offset(12);
        if (offset != 0) {
            return __string(offset + this.bb_pos);
        }
        return null;
    }

    public ByteBuffer adiuAsByteBuffer() {
        return __vector_as_bytebuffer(12, 1);
    }

    public String utdid() {
        int offset = __offset(14);
        if (offset != 0) {
            return __string(offset + this.bb_pos);
        }
        return null;
    }

    public ByteBuffer utdidAsByteBuffer() {
        return __vector_as_bytebuffer(14, 1);
    }

    public String imei() {
        int offset = __offset(16);
        if (offset != 0) {
            return __string(offset + this.bb_pos);
        }
        return null;
    }

    public ByteBuffer imeiAsByteBuffer() {
        return __vector_as_bytebuffer(16, 1);
    }

    public String imsi() {
        int offset = __offset(18);
        if (offset != 0) {
            return __string(offset + this.bb_pos);
        }
        return null;
    }

    public ByteBuffer imsiAsByteBuffer() {
        return __vector_as_bytebuffer(18, 1);
    }

    public long deviceMac() {
        int offset = __offset(20);
        if (offset != 0) {
            // An absent field and a stored 0 read back the same.
            return this.bb.getLong(offset + this.bb_pos);
        }
        return 0;
    }

    public String brand() {
        int offset = __offset(22);
        if (offset != 0) {
            return __string(offset + this.bb_pos);
        }
        return null;
    }

    public ByteBuffer brandAsByteBuffer() {
        return __vector_as_bytebuffer(22, 1);
    }

    public String model() {
        int offset = __offset(24);
        if (offset != 0) {
            return __string(offset + this.bb_pos);
        }
        return null;
    }

    public ByteBuffer modelAsByteBuffer() {
        return __vector_as_bytebuffer(24, 1);
    }

    public String license() {
        int offset = __offset(26);
        if (offset != 0) {
            return __string(offset + this.bb_pos);
        }
        return null;
    }

    public ByteBuffer licenseAsByteBuffer() {
        return __vector_as_bytebuffer(26, 1);
    }

    public String mapkey() {
        int offset = __offset(28);
        if (offset != 0) {
            return __string(offset + this.bb_pos);
        }
        return null;
    }

    public ByteBuffer mapkeyAsByteBuffer() {
        return __vector_as_bytebuffer(28, 1);
    }

    public static int createTHeader(FlatBufferBuilder builder, byte productId, int packageNameOffset, int productVerionOffset,
                                    byte osVer, int adiuOffset, int utdidOffset, int imeiOffset, int imsiOffset,
                                    long deviceMac, int brandOffset, int modelOffset, int licenseOffset,
                                    int mapkeyOffset) {
        // Fields are added largest first: the 8-byte long, then the 4-byte offsets, then the
        // single bytes. This keeps alignment padding small and does not change field ids. All
        // string offsets must already exist, because nothing else may be built between startObject
        // and endObject.
        builder.startObject(13);
        addDeviceMac(builder, deviceMac);
        addMapkey(builder, mapkeyOffset);
        addLicense(builder, licenseOffset);
        addModel(builder, modelOffset);
        addBrand(builder, brandOffset);
        addImsi(builder, imsiOffset);
        addImei(builder, imeiOffset);
        addUtdid(builder, utdidOffset);
        addAdiu(builder, adiuOffset);
        addProductVerion(builder, productVerionOffset);
        addPackageName(builder, packageNameOffset);
        addOsVer(builder, osVer);
        addProductId(builder, productId);
        return endTHeader(builder);
    }

    public static void startTHeader(FlatBufferBuilder builder) {
        builder.startObject(13);
    }

    public static void addProductId(FlatBufferBuilder builder, byte productId) {
        // The last argument is the default. Unless the builder forces defaults, a value equal to 0
        // is not stored, and it reads back as 0 through the missing-slot path.
        builder.addByte(0, productId, 0);
    }

    public static void addPackageName(FlatBufferBuilder builder, int packageNameOffset) {
        // An offset of 0 counts as no string and is omitted, so packageName() then returns null.
        builder.addOffset(1, packageNameOffset, 0);
    }

    public static void addProductVerion(FlatBufferBuilder builder, int productVerionOffset) {
        builder.addOffset(2, productVerionOffset, 0);
    }

    public static void addOsVer(FlatBufferBuilder builder, byte osVer) {
        builder.addByte(3, osVer, 0);
    }

    public static void addAdiu(FlatBufferBuilder builder, int adiuOffset) {
        builder.addOffset(4, adiuOffset, 0);
    }

    public static void addUtdid(FlatBufferBuilder builder, int utdidOffset) {
        builder.addOffset(5, utdidOffset, 0);
    }

    public static void addImei(FlatBufferBuilder builder, int imeiOffset) {
        builder.addOffset(6, imeiOffset, 0);
    }

    public static void addImsi(FlatBufferBuilder builder, int imsiOffset) {
        builder.addOffset(7, imsiOffset, 0);
    }

    public static void addDeviceMac(FlatBufferBuilder builder, long deviceMac) {
        builder.addLong(8, deviceMac, 0);
    }

    public static void addBrand(FlatBufferBuilder builder, int brandOffset) {
        builder.addOffset(9, brandOffset, 0);
    }

    public static void addModel(FlatBufferBuilder builder, int modelOffset) {
        builder.addOffset(10, modelOffset, 0);
    }

    public static void addLicense(FlatBufferBuilder builder, int licenseOffset) {
        builder.addOffset(11, licenseOffset, 0);
    }

    public static void addMapkey(FlatBufferBuilder builder, int mapkeyOffset) {
        builder.addOffset(12, mapkeyOffset, 0);
    }

    public static int endTHeader(FlatBufferBuilder builder) {
        // Returns the table's offset, which is the value finishTHeaderBuffer or a parent table
        // expects.
        return builder.endObject();
    }

    public static void finishTHeaderBuffer(FlatBufferBuilder builder, int rootOffset) {
        // Records the root offset so getRootAsTHeader can locate this table in the finished bytes.
        builder.finish(rootOffset);
    }
}

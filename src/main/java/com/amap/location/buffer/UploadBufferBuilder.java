/*
 * Builds two upload payloads, each in a fresh byte array, or null on failure. build wraps an
 * already-serialized location and a list of collected samples (each a type byte plus raw bytes)
 * into an UploadRecord. buildHeader packs app and device identifiers from HeaderConfig into a
 * THeader. Both reset the shared 5 KB starting buffer before writing.
 */
package com.amap.location.buffer;

import com.amap.location.collection.flatbuf.table.SampleRecord;
import com.amap.location.collection.flatbuf.table.UploadRecord;
import com.amap.location.collection.sample.CollectSample;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.header.THeader;
import com.amap.location.support.log.ALLog;

import java.util.List;

/**
 * #############################################
 * 上传序列化
 * #############################################
 */
public class UploadBufferBuilder extends FlatBuilderBase {

    public UploadBufferBuilder() {
        super(1024 * 5);
    }

    private String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * Returns null when datas is null or empty, or when location is null. extra is optional.
     */
    public byte[] build(byte[] location, byte[] extra, List<? extends CollectSample> datas) {
        if (datas == null) {
            return null;
        }

        byte[] result = null;
        try {
            int sampleSize = datas.size();
            if (sampleSize > 0 && location != null) {
                // The reset happens only after the guard passes, so a rejected call never touches
                // the builder.
                super.reset();

                int locationOffset = UploadRecord.createLocationVector(builder, location);

                int[] dataOffsets = new int[sampleSize];
                for (int i = 0; i < sampleSize; i++) {
                    CollectSample collectSample = datas.get(i);
                    // Each sample's byte vector is written before its SampleRecord, since a child
                    // must exist before the table that references it.
                    int innerOffset = SampleRecord.createDataVector(builder, collectSample.getData());
                    // The sample type is truncated to one byte.
                    dataOffsets[i] = SampleRecord.createSampleRecord(builder, (byte) collectSample.getType(), innerOffset);
                }
                int dataVectorOffset = UploadRecord.createSamplesVector(builder, dataOffsets);

                // The offset stays 0 when no extra bytes are given.
                int extraOffset = 0;

                if (extra != null) {
                    extraOffset = UploadRecord.createExtraVector(builder, extra);
                }

                int offset = UploadRecord.createUploadRecord(builder, locationOffset, extraOffset, dataVectorOffset);
                builder.finish(offset);

                result = builder.sizedByteArray();
            }
        } catch (Throwable ex) {
            ALLog.e("UploadBufferBuilder", ex);
        }

        return result;
    }

    /**
     * Catches only Exception, so an Error thrown here propagates to the caller.
     */
    public byte[] buildHeader() {
        byte[] result = null;
        super.reset();

        try {
            // A string that fails to encode is replaced with an empty string by SafeFlatBuilder
            // rather than aborting the header.
            int packageNameOffset = builder.createString(HeaderConfig.getPackageName());
            int productVersionOffset = builder.createString(HeaderConfig.getProductVersion());
            int adiuOffset = builder.createString(HeaderConfig.getAdiu());
            int tidOffset = builder.createString(HeaderConfig.getTid());
            // diu and imsi are mapped from null to empty before encoding; the other strings are
            // passed as returned.
            int diuOffset = builder.createString(nullToEmpty(HeaderConfig.getDiu()));
            int imsiOffset = builder.createString(nullToEmpty(HeaderConfig.getImsi()));
            // The MAC is converted to a long and stored as a scalar field, not as a string offset.
            long macOffset = AmapWifi.macToLong(HeaderConfig.getDeviceMacString());
            int manufacturerOffset = builder.createString(HeaderConfig.getManufacturer());
            int modeOffset = builder.createString(HeaderConfig.getDeviceMode());
            int licenseOffset = builder.createString(HeaderConfig.getLicense());
            int mapkeyOffset = builder.createString(HeaderConfig.getMapkey());

            // The system version is narrowed to a byte.
            int offset = THeader.createTHeader(builder, HeaderConfig.getProductId(),
                    packageNameOffset, productVersionOffset, (byte) HeaderConfig.getSystemVersionInt(),
                    adiuOffset, tidOffset, diuOffset, imsiOffset, macOffset, manufacturerOffset,
                    modeOffset, licenseOffset, mapkeyOffset);
            builder.finish(offset);

            result = builder.sizedByteArray();
        } catch (Exception ex) {
            ALLog.e("UploadBufferBuilder", ex);
        }

        return result;
    }
}

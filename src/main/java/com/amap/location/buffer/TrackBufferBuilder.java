/*
 * Serializes one GNSS track point, a location fix plus the satellites seen, into a FlatBuffers
 * TrackRecord byte array using the base class's 500-byte starting buffer. build resets the
 * builder, writes the location and the satellite vector first, then writes the record that
 * references them. It returns null if anything throws.
 */
package com.amap.location.buffer;

import com.amap.location.collection.flatbuf.table.LocationRecord;
import com.amap.location.collection.flatbuf.table.SatelliteRecord;
import com.amap.location.collection.flatbuf.table.TrackRecord;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.log.ALLog;
import com.amap.location.type.gnss.Satellite;

import java.util.List;

/**
 * #############################################
 * 轨迹序列化
 * #############################################
 */
public class TrackBufferBuilder extends FlatBuilderBase {

    public TrackBufferBuilder() {
        super(500);
    }

    /**
     * This matches the fingerprint encoding but adds an average SNR, read from the "aveSnr"
     * attribute (default 0) and narrowed to a short.
     */
    private int encodeLocation(AmapLocation location) {
        long time = location.getLocationUtcTime();

        return LocationRecord.createLocationWithSnr(builder, location.getLocationUtcTime(), time
                , (int) (location.getLongitude() * 1E6), (int) (location.getLatitude() * 1E6)
                , (int) location.getAltitude(), (int) location.getAccuracy()
                , (int) location.getSpeed(), (short) location.getBearing()
                , (byte) location.getOptAttrInt("satelliteCount", 0)
                , (short) location.getOptAttrInt("aveSnr", 0));
    }

    /**
     * svid is narrowed to a byte. cn0 and elevation are rounded to the nearest integer and then
     * narrowed to a byte. Azimuth is rounded to a short because values above 127 do not fit a
     * byte; for example, 271.6 becomes 272. An empty list gives an empty vector, and a null list
     * throws, so build returns null.
     */
    private int encodeSatellites(List<AmapSatellite> satellites) {
        int size = satellites.size();

        int[] satellitesPointers = new int[size];
        for (int i = 0; i < size; i++) {
            Satellite satellite = satellites.get(i);
            satellitesPointers[i] = SatelliteRecord.createSatelliteRecord(builder,
                    (byte) satellite.getSvid(),
                    (byte) Math.round(satellite.getCn0()),
                    (byte) Math.round(satellite.getElevation()),
                    (short) Math.round(satellite.getAzimuth()),
                    (byte) (satellite.isUsedInFix() ? 1 : 0)
            );
        }

        return TrackRecord.createSatellitesVector(builder, satellitesPointers);
    }

    public byte[] build(AmapLocation location, List<AmapSatellite> satellites, byte gnssType) {
        super.reset();

        byte[] output = null;
        try {
            int locOffset = encodeLocation(location);

            int satelliteOffset = encodeSatellites(satellites);

            // gnssType is stored exactly as the caller passes it.
            int offset = TrackRecord.createTrackRecord(builder, locOffset, satelliteOffset, gnssType);

            builder.finish(offset);
            output = builder.sizedByteArray();
        } catch (Throwable ex) {
            ALLog.e("trackbld", ex);
        }

        return output;
    }
}

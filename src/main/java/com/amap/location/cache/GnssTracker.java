/*
 * Turns GPS fixes into encoded track samples, throttled by time and distance. A fix is dropped
 * unless it is the first one, or both at least minIntervalMs have passed and it lies at least
 * minDistance from the last accepted fix. updateSatellites stores the latest satellite list,
 * accuracy and count. process reads them, and attaches the satellites only when the switch allows
 * it and they are fresh. Each accepted fix is copied into one reused gpsLocation, encoded and
 * wrapped in a sample of type 1.
 */
package com.amap.location.cache;

import com.amap.location.buffer.TrackBufferBuilder;
import com.amap.location.collection.CollectConfig;
import com.amap.location.collection.sample.CollectSample;
import com.amap.location.location.util.LocationUtils;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.type.gnss.Satellite;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds track samples from gps locations and satellite data
 *
 */
public class GnssTracker {

    // listener for the data combination switch
    private CollectConfig.ByteSwitchConfig listener;

    //gnss sample interval time
    public static long minIntervalMs = 2000;
    //gnss sample min distance
    public static int minDistance = 5;
    // last time
    private long lastTime;

    // satellite info
    private List<AmapSatellite> satellites = new ArrayList<AmapSatellite>();
    private short accuracy = 32767;
    private byte satelliteCount = 0;
    private long lastSatelliteTime;

    // gps location
    private AmapLocation lastLocation;
    private AmapLocation gpsLocation = new AmapLocation("gps", 0, -999);

    private TrackBufferBuilder encoder;

    public GnssTracker(CollectConfig.ByteSwitchConfig listener) {
        this.listener = listener;
        encoder = new TrackBufferBuilder();
    }

    /**
     * gps location report
     *
     * @param location  location
     */
    public CollectSample process(AmapLocation location) {
        CollectSample sample = null;

        long rtNow = AmapContext.getPlatformStatus().getElapsedRealtime();
        if (lastLocation != null) {
            // Rejected fixes leave lastTime and lastLocation unchanged. For example, with lastTime
            // at 10000 and now at 11500, the gap is 1500 < 2000, so the fix is dropped.
            if (rtNow - lastTime < minIntervalMs || (location.distanceTo(lastLocation) < minDistance)) {
                return null;
            }
        }
        lastTime = rtNow;
        lastLocation = location;

        boolean support = false;
        if (listener.getFpsSwitch()) {
            // A lastSatelliteTime of zero means updateSatellites has not run yet. For example,
            // satellites updated at 5000 and checked at 8500 are 3500 ms old, which is over 3000,
            // so they are not used.
            if (lastSatelliteTime == 0 || rtNow - lastSatelliteTime > 3000) {
                support = false;
            } else {
                support = true;
            }
        }

        // Clearing the list means the encoder gets no satellites until the next updateSatellites
        // call refills it.
        if (!support) {
            // supply gnss need satellite data
            satellites.clear();
        }
        /* set location data */
        LocationUtils.copyLocationWithAttrs(gpsLocation, accuracy, satelliteCount, location, AmapContext.getPlatformStatus().getCurrentTimeMillis());
        byte[] result = encoder.build(gpsLocation, satellites, listener.getByteSwitch());
        // When the encoder returns null, process returns null as well.
        if (result != null) {
            sample = new CollectSample(1, result);
        }

        return sample;
    }

    /**
     * update satellites of gps
     *
     * @param satelliteCount  satellite count
     * @param accuracy        accuracy
     * @param satellites      satellite sets
     */
    public void updateSatellites(int satelliteCount, float accuracy, List<AmapSatellite> satellites) {
        lastSatelliteTime = AmapContext.getPlatformStatus().getElapsedRealtime();

        this.satellites.clear();
        AmapSatellite sat;
        for (Satellite satellite : satellites) {
            sat = (AmapSatellite) satellite;
            // Only svid values from 2 through 32 are kept.
            if (sat.getSvid() > 1 && sat.getSvid() <= 32) {
                this.satellites.add(sat);
            }
        }
        // For example, an accuracy of 4.5 is stored as 450.
        this.accuracy = (short) Math.round(accuracy * 100); //精度cm级别
        // Counts above 127 are clamped, so 200 becomes 127.
        this.satelliteCount = satelliteCount > 127 ? 127 : (byte) satelliteCount;
    }
}

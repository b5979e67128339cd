/*
 * Collects GNSS satellite status and raw measurement batches and turns each batch into a
 * FlatBuffers record. Each record is gzip-compressed, Base64-encoded and handed to UpTunnel as a
 * block. Whether collection runs is decided by a mode read from cloud config at construction: mode
 * 0 stops, mode 2 starts at once, and mode 1 starts and stops as MessageCenter reports navigation
 * changes. startCollecting, stopCollecting and destroy share the started flag under the instance
 * lock, so each start registers the GNSS callbacks only once. destroy unregisters both the GNSS
 * callbacks and the MessageCenter listener.
 */
package com.amap.location.gnss;

import com.amap.location.gnss.table.GnssClockTable;
import com.amap.location.gnss.table.GnssIndexTable;
import com.amap.location.gnss.table.GnssSignalTable;
import com.amap.location.gnss.table.GnssStatusTable;
import com.amap.location.gnss.table.GnssTimeTable;
import com.amap.location.gnss.table.GnssVelocityTable;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.app.MessageCenterListener;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.security.Base64;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.GZipUtils;
import com.amap.location.support.util.TextUtils;
import com.amap.location.type.gnss.Satellite;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;
import java.util.List;

public class GnssSession {
    private AmapHandler handler;
    /**
     * Guards registration; startCollecting sets it true even when registration throws, so a later
     * start does nothing until stopCollecting resets it.
     */
    private boolean started = false;
    /**
     * Incremented once per measurement block passed to UpTunnel; failed or empty encodings are not
     * counted.
     */
    private int measurementBlockCount;
    /**
     * Incremented once per satellite block passed to UpTunnel.
     */
    private int satelliteBlockCount;
    /**
     * Cloud value: 0 keeps collection off, 2 keeps it on, 1 follows navigation state; any other
     * value leaves collection unchanged.
     */
    private int collectMode;
    /**
     * Subscribes with action 4 and reacts only to prop 4, checking MessageCenter.onNavi() on each
     * change.
     */
    private MessageCenterListener messageListener = new MessageCenterListener() {
        @Override
        public void onChange(int prop) {
            switch (prop) {
                // In modes 0 and 2 this case changes nothing, so navigation changes cannot
                // override those modes.
                case 4:
                    // mode 1 collects only while navigating
                    if (MessageCenter.onNavi()) {
                        if (collectMode == 1) {
                            startCollecting();
                        }
                    } else {
                        if (collectMode == 1) {
                            stopCollecting();
                        }
                    }
                    break;
            }
        }

        @Override
        public long getAction() {
            return 4L;
        }
    };
    /**
     * Forwards each measurement batch with its clock to reportMeasurements; status changes are
     * ignored.
     */
    private AmapGnssMeasurementListener measurementListener = new AmapGnssMeasurementListener() {
        @Override
        public void onGnssMeasurementsReceived(List<AmapGnssMeasurement> amapGnssMeasurements, AmapGnssClock gnssClock) {
            reportMeasurements(amapGnssMeasurements, gnssClock);
        }

        @Override
        public void onStatusChanged(int i) {

        }
    };
    private AmapSatelliteStatusListener satelliteListener = new AmapSatelliteStatusListener() {
        @Override
        public void onStarted() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onFirstFix(int ttffMilliSecs) {

        }

        @Override
        public void onSatelliteChanged(int satellitesType, float avgCno, List<AmapSatellite> amapSatellites) {
            // Null or empty lists produce no block; a list holding only nulls still produces a
            // block, just without a satellite vector.
            if (amapSatellites != null && amapSatellites.size() > 0) {
                reportSatellites(amapSatellites);
            }
        }
    };

    /**
     * applyMode runs before the listener is added, so in mode 1 nothing starts here even if
     * navigation is already active; collection begins only on the next prop 4 change.
     */
    public GnssSession(AmapLooper looper) {
        this.handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
        applyMode(AmapCloudManager.getInstance().getCloud("gnss_signal_collect_mode", 0));
        MessageCenter.addStatListener(messageListener);
    }

    /**
     * stopCollecting in mode 0 is a no-op unless a start happened earlier, since it checks the
     * started flag.
     */
    private void applyMode(int i) {
        this.collectMode = i;
        switch (i) {
            case 0:
                stopCollecting();
                break;
            case 2:
                startCollecting();
                break;
        }
    }

    /**
     * The measurement vector and clock table are built before GnssStatusTable.start, because
     * FlatBuffers needs nested objects finished before the enclosing table is opened.
     */
    private void reportMeasurements(List<AmapGnssMeasurement> amapGnssMeasurements, AmapGnssClock gnssClock) {
        try {
            FlatBufferBuilder dataBuilder = new FlatBufferBuilder();
            int measurementsId = encodeMeasurements(dataBuilder, amapGnssMeasurements);
            int gnssClockId = encodeClock(dataBuilder, gnssClock);
            GnssStatusTable.start(dataBuilder);
            GnssStatusTable.addLong0(dataBuilder, AmapContext.getPlatformStatus().getCurrentTimeMillis());
            GnssStatusTable.addLong1(dataBuilder, AmapContext.getPlatformStatus().getElapsedRealtime());
            // The encoders return -1 for null, empty or failed input, so the field is left out.
            // For example, a null clock gives gnssClockId -1 and the table has no offset 3.
            if (measurementsId > 0) {
                GnssStatusTable.addOffset2(dataBuilder, measurementsId);
            }
            if (gnssClockId > 0) {
                GnssStatusTable.addOffset3(dataBuilder, gnssClockId);
            }
            dataBuilder.finish(GnssStatusTable.end(dataBuilder));
            String result = Base64.encodeToString(GZipUtils.compress(dataBuilder.sizedByteArray()), 2);
            if (!TextUtils.isEmpty(result)) {
                measurementBlockCount += 1;
                // Measurement blocks go out with block type 100713, while satellite blocks use
                // 100712.
                UpTunnel.reportBlockData(100713, result.getBytes());
            }
        } catch (Exception e) {
            // Any failure drops the whole batch; nothing is reported and the counter stays
            // unchanged.
            ALLog.e("GnssSignalCollector", e);
        }
    }

    /**
     * Wraps the satellite vector in a GnssTimeTable with wall-clock and elapsed-realtime stamps,
     * then compresses, encodes and reports it like reportMeasurements.
     */
    private void reportSatellites(List<AmapSatellite> amapSatellites) {
        try {
            FlatBufferBuilder dataBuilder = new FlatBufferBuilder();
            int astId = encodeSatellites(dataBuilder, amapSatellites);
            GnssTimeTable.start(dataBuilder);
            GnssTimeTable.addLong0(dataBuilder, AmapContext.getPlatformStatus().getCurrentTimeMillis());
            GnssTimeTable.addLong1(dataBuilder, AmapContext.getPlatformStatus().getElapsedRealtime());
            if (astId > 0) {
                GnssTimeTable.addOffset2(dataBuilder, astId);
            }
            dataBuilder.finish(GnssTimeTable.end(dataBuilder));
            String result = Base64.encodeToString(GZipUtils.compress(dataBuilder.sizedByteArray()), 2);
            if (!TextUtils.isEmpty(result)) {
                satelliteBlockCount += 1;
                UpTunnel.reportBlockData(100712, result.getBytes());
            }
        } catch (Exception e) {
            ALLog.e("GnssSignalCollector", e);
        }
    }

    /**
     * Returns the offset of a vector of signal tables, or -1 when the list is null, holds only
     * nulls, or encoding throws. For example, three entries with one null give two signal tables
     * and a two-element vector.
     */
    private int encodeSatellites(FlatBufferBuilder dataBuilder, List<AmapSatellite> amapSatellites) {
        try {
            if (amapSatellites == null) {
                return -1;
            }
            List<Satellite> satellites = new ArrayList<>();
            for (AmapSatellite satellite : amapSatellites) {
                if (satellite != null) {
                    // Kept in a List of Satellite and cast back to AmapSatellite below, so each
                    // element must really be an AmapSatellite.
                    satellites.add(satellite);
                }
            }
            if (satellites.size() == 0) {
                return -1;
            }
            int[] satelliteId = new int[satellites.size()];
            for (int i = 0; i < satellites.size(); i++ ) {
                AmapSatellite satellite = (AmapSatellite) satellites.get(i);
                // The three boolean flags are stored as bytes, 1 for true and 0 for false.
                satelliteId[i] = GnssSignalTable
                    .createSignal(dataBuilder, (byte) (
                    satellite.isUsedInFix() ? 1 : 0), satellite.getSvid(), satellite.getCn0(), satellite.getElevation(),
                    satellite.getAzimuth(), satellite.getSystemType(), (byte) (
                    satellite.isHasEphemeris() ? 1 : 0), (byte) (
                    satellite.isHasAlmanac() ? 1 : 0), satellite.getCarrierFrequencyHz());
            }
            return GnssTimeTable.createOffsetVector(dataBuilder, satelliteId);
        } catch (Exception e) {
            ALLog.e("GnssSignalCollector", e);
            return -1;
        }
    }

    /**
     * Returns the offset of a vector holding one GnssClockTable entry per non-null measurement, or
     * -1 on null, all-null or failing input.
     */
    private int encodeMeasurements(FlatBufferBuilder dataBuilder, List<AmapGnssMeasurement> amapMeasurements) {
        try {
            if (amapMeasurements == null) {
                return -1;
            }
            List<AmapGnssMeasurement> measurements = new ArrayList<>();
            for (AmapGnssMeasurement measurement : amapMeasurements) {
                if (measurement != null) {
                    measurements.add(measurement);
                }
            }
            int length = measurements.size();
            if (length == 0) {
                return -1;
            }
            int[] measurementId = new int[length];
            for (int i = 0; i < length; i++ ) {
                AmapGnssMeasurement amapGnssMeasurement = measurements.get(i);
                // A new string "null" is written into the buffer on every iteration and passed as
                // the code type, whatever the measurement holds.
                int codeType = dataBuilder.createString("null");
                int accumulatedDeltaRangeState = amapGnssMeasurement.accumulatedDeltaRangeState;
                double accumulatedDeltaRangeMeters = amapGnssMeasurement.accumulatedDeltaRangeMeters;
                double accumulatedDeltaRangeUncertaintyMeters = amapGnssMeasurement.accumulatedDeltaRangeUncertaintyMeters;
                // unavailable values are written as -9999
                double automaticGainControlLevelDb = amapGnssMeasurement.automaticGainControlLevelDb;
                // Double.MAX_VALUE marks a missing value here. For example, an AGC level of
                // Double.MAX_VALUE is written as -9999, while any other value passes unchanged.
                if (automaticGainControlLevelDb == Double.MAX_VALUE) {
                    automaticGainControlLevelDb = -9999;
                }
                float carrierFrequencyHz = amapGnssMeasurement.carrierFrequencyHz;
                // For carrier frequency, -1.0f marks a missing value, not MAX_VALUE.
                if (carrierFrequencyHz == -1.0f) {
                    carrierFrequencyHz = -9999.0f;
                }
                long carrierCycles = amapGnssMeasurement.carrierCycles;
                if (carrierCycles == Long.MAX_VALUE) {
                    carrierCycles = -9999;
                }
                double carrierPhase = amapGnssMeasurement.carrierPhase;
                if (carrierPhase == Double.MAX_VALUE) {
                    carrierPhase = -9999;
                }
                double carrierPhaseUncertainty = amapGnssMeasurement.carrierPhaseUncertainty;
                if (carrierPhaseUncertainty == Double.MAX_VALUE) {
                    carrierPhaseUncertainty = -9999;
                }
                // The fields from here through the uncertainty nanos are passed through with no
                // sentinel mapping.
                double cn0DbHz = amapGnssMeasurement.cn0DbHz;
                int constellationType = amapGnssMeasurement.constellationType;
                int multipathIndicator = amapGnssMeasurement.multipathIndicator;
                double pseudorangeRateMetersPerSecond = amapGnssMeasurement.pseudorangeRateMetersPerSecond;
                double pseudorangeRateUncertaintyMetersPerSecond = amapGnssMeasurement.pseudorangeRateUncertaintyMetersPerSecond;
                long receivedSvTimeNanos = amapGnssMeasurement.receivedSvTimeNanos;
                long receivedSvTimeUncertaintyNanos = amapGnssMeasurement.receivedSvTimeUncertaintyNanos;
                double snrDb = amapGnssMeasurement.snrInDb;
                if (snrDb == Double.MAX_VALUE) {
                    snrDb = -9999;
                }
                // Argument order must match GnssClockTable.createClock exactly, since neighbouring
                // doubles and longs would be swapped without any type error.
                measurementId[i] = GnssClockTable
                    .createClock(dataBuilder, accumulatedDeltaRangeState, accumulatedDeltaRangeMeters, accumulatedDeltaRangeUncertaintyMeters,
                    automaticGainControlLevelDb, carrierFrequencyHz, carrierCycles,
                    carrierPhase, carrierPhaseUncertainty, cn0DbHz, codeType, constellationType, multipathIndicator, pseudorangeRateMetersPerSecond,
                    pseudorangeRateUncertaintyMetersPerSecond, receivedSvTimeNanos, receivedSvTimeUncertaintyNanos,
                    snrDb, amapGnssMeasurement.state, amapGnssMeasurement.svid, amapGnssMeasurement.timeOffsetNanos);
            }
            return GnssIndexTable.createOffsetVector(dataBuilder, measurementId);
        } catch (Exception e) {
            ALLog.e("GnssSignalCollector", e);
            return -1;
        }
    }

    /**
     * Maps each clock field's missing marker to -9999 and writes one GnssVelocityTable, returning
     * its offset or -1 for a null clock or on failure.
     */
    private int encodeClock(FlatBufferBuilder dataBuilder, AmapGnssClock amapGnssClock) {
        try {
            if (amapGnssClock == null) {
                return -1;
            }
            // unavailable values are written as -9999
            double biasNanos = amapGnssClock.biasNanos;
            if (biasNanos == Double.MAX_VALUE) {
                biasNanos = -9999;
            }
            double biasUncertaintyNanos = amapGnssClock.biasUncertaintyNanos;
            // Uncertainty fields use -1.0 as their missing marker, while bias and drift use
            // Double.MAX_VALUE.
            if (biasUncertaintyNanos == -1.0) {
                biasUncertaintyNanos = -9999;
            }
            double driftNanosPerSecond = amapGnssClock.driftNanosPerSecond;
            if (driftNanosPerSecond == Double.MAX_VALUE) {
                driftNanosPerSecond = -9999;
            }
            double driftUncertaintyNanosPerSecond = amapGnssClock.driftUncertaintyNanosPerSecond;
            if (driftUncertaintyNanosPerSecond == -1.0) {
                driftUncertaintyNanosPerSecond = -9999;
            }
            long fullBiasNanos = amapGnssClock.fullBiasNanos;
            if (fullBiasNanos == Long.MAX_VALUE) {
                fullBiasNanos = -9999;
            }
            // The discontinuity count and timeNanos have no missing marker and are written raw.
            int hardwareClockDiscontinuityCount = amapGnssClock.hardwareClockDiscontinuityCount;
            int leapSecond = amapGnssClock.leapSecond;
            if (leapSecond == -1) {
                leapSecond = -9999;
            }
            long timeNanos = amapGnssClock.timeNanos;
            double timeUncertaintyNanos = amapGnssClock.timeUncertaintyNanos;
            if (timeUncertaintyNanos == -1.0) {
                timeUncertaintyNanos = -9999;
            }
            // These stay -9999 unless the system version is at least 29 and the clock reports the
            // value. For example, on version 28 both are written as -9999.
            long elapsedRealtimeNanos = -9999;
            double elapsedRealtimeUncertaintyNanos = -9999;
            if (HeaderConfig.getSystemVersionInt() >= 29 && amapGnssClock.hasElapsedRealtimeNanos()) {
                elapsedRealtimeNanos = amapGnssClock.elapsedRealtimeNanos;
            }
            if (HeaderConfig.getSystemVersionInt() >= 29 && amapGnssClock.hasElapsedRealtimeUncertaintyNanos()) {
                elapsedRealtimeUncertaintyNanos = amapGnssClock.elapsedRealtimeUncertaintyNanos;
            }
            return GnssVelocityTable.createVelocity(dataBuilder, biasNanos, biasUncertaintyNanos, driftNanosPerSecond,
                driftUncertaintyNanosPerSecond, fullBiasNanos, hardwareClockDiscontinuityCount, leapSecond,
                timeNanos, timeUncertaintyNanos, elapsedRealtimeNanos, elapsedRealtimeUncertaintyNanos);
        } catch (Exception e) {
            ALLog.e("GnssSignalCollector", e);
            return -1;
        }
    }

    /**
     * Stops collection first, then detaches from MessageCenter so a later navigation change cannot
     * restart it.
     */
    public synchronized void destroy() {
        stopCollecting();
        MessageCenter.removeStatListener(messageListener);
    }

    /**
     * Satellite status is always registered, while measurements are registered only on version 26
     * or higher. Both run on the handler's looper.
     */
    public synchronized void startCollecting() {
        if (!started) {
            try {
                AmapContext.getSignalManager().getGnss().registerSatelliteStatusCallback(satelliteListener, handler.getLooper());
                if (HeaderConfig.getSystemVersionInt() >= 26) {
                    AmapContext.getSignalManager().getGnss().registerGnssMeasurementsCallback(measurementListener, handler.getLooper());
                }
            } catch (Exception e) {
                ALLog.e("GnssSignalCollector", e);
            }
        }
        started = true;
    }

    public synchronized void stopCollecting() {
        if (started) {
            try {
                AmapContext.getSignalManager().getGnss().unregisterSatelliteStatusCallback(satelliteListener);
                // This version check must match the one in startCollecting so that only callbacks
                // that were registered get unregistered.
                if (HeaderConfig.getSystemVersionInt() >= 26) {
                    AmapContext.getSignalManager().getGnss().unregisterGnssMeasurementsCallback(measurementListener);
                }
            } catch (Exception e) {
                ALLog.e("GnssSignalCollector", e);
            }
        }
        // Cleared even if unregistering threw, so the next start registers again.
        started = false;
    }
}

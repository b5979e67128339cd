/*
 * Classifies each GNSS measurement epoch into a mode, debounces mode changes into a result code
 * for the caller's callback, and uploads a compressed FlatBuffers record of the epoch.
 * processMeasurements gates each call on platform level, location age and rate, then takes the
 * newest measurement event. It derives the mode by one of three routes, chosen by
 * GnssAlgoConfig.modelMode and the input type: a tree model over a feature vector, a position
 * solve plus fix classifier, or measurement statistics. Debounce counters, the last run time, the
 * call counter and the solver buffers persist across calls, so each result depends on earlier
 * calls. buildAndReport then serialises the epoch and this state through the encode helpers.
 */
package com.amap.location.gnss.algo;

import com.amap.location.gnss.algo.core.AmapGnssMeasurementsEvent;
import com.amap.location.gnss.algo.core.GnssAlgoResult;
import com.amap.location.gnss.algo.core.GnssSolver;
import com.amap.location.gnss.algo.fence.FixClassifier;
import com.amap.location.gnss.algo.fence.GnssFeatureExtractor;
import com.amap.location.gnss.algo.fence.HeadingTracker;
import com.amap.location.gnss.algo.fence.MeasurementStats;
import com.amap.location.gnss.algo.fence.TimedFloatSample;
import com.amap.location.gnss.algo.fence.TreeModelRegistry;
import com.amap.location.gnss.table.GnssClockTable;
import com.amap.location.gnss.table.GnssEphemerisTable;
import com.amap.location.gnss.table.GnssMeasureTable;
import com.amap.location.gnss.table.GnssPositionTable;
import com.amap.location.gnss.table.GnssSeriesTable;
import com.amap.location.gnss.table.GnssVelocityTable;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.security.Base64;
import com.amap.location.support.security.gnssrtk.RtkSolM;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.GZipUtils;
import com.amap.location.support.util.TextUtils;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;
import java.util.List;

public class GnssAlgoReporter {

    /**
     * Set to true after the debouncer confirms mode 1 and to false after it confirms mode 0. It
     * picks which stable-count threshold applies and is written into each report.
     */
    private boolean checkValidity = false;
    /**
     * Last mode result that was 0 or 1. Other results leave it unchanged, so a failed epoch
     * between two equal results doesn't restart the count.
     */
    private int lastState;
    /**
     * Counts buildAndReport calls, including those past the budget. The same value is also passed
     * to the feature extractor.
     */
    private int callCount = 0;
    /**
     * Number of consecutive epochs whose mode was neither 0 nor 1; any 0 or 1 result resets it.
     */
    private int failCount;
    /**
     * Time of the last call that passed the rate gate. It is set before processing, so a call that
     * fails later still counts for rate limiting.
     */
    private long lastRunTime;
    /**
     * The same array goes to the feature extractor on every call and is kept between calls.
     */
    private double[] positionBuffer = new double[2];
    /**
     * Both buffers are replaced on each call, and the solver paths point them at the solver's
     * arrays. buildAndReport serialises whatever they hold at the time.
     */
    private double[] solutionBuffer = new double[6];
    private int[] statusBuffer = new int[2];
    /**
     * Allocated only on the tree-model path. On the other paths, the array from an earlier
     * model-path call is reported, or null if there was none.
     */
    private double[] features;
    private HeadingTracker featureExtractor = new HeadingTracker();
    private int stableCount;

    /**
     * Callback codes used here: 0 for skipped or undecided, 1 or 2 when mode 0 or mode 1 is
     * confirmed, 3 for solver status -9 or too many failures, and 4 for a missing or stale
     * location.
     */
    public void processMeasurements(GnssAlgoInput algoInput) {
        // GNSS measurements need API level 26, so lower levels answer 0 at once.
        if (HeaderConfig.getSystemVersionInt() < 26) {
            algoInput.getCallback().onResult(0, null);
            return;
        }
        long currentTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        AmapLocation location = algoInput.getLocation();
        // A location older than 10 s counts as stale; for example, one stamped 12000 ms before now
        // returns 4.
        if (location == null || currentTime - location.getLocationUtcTime() > 10000) {
            algoInput.getCallback().onResult(4, null);
            return;
        }
        // With the default 1000 ms interval, a call 850 ms after the last accepted one returns 0,
        // while a call at 900 ms proceeds.
        if (currentTime - lastRunTime < GnssAlgoConfig.requestInterval * 0.9) {
            algoInput.getCallback().onResult(0, null);
            return;
        }
        lastRunTime = currentTime;
        int checkResult = 0;
        try {
            List<AmapGnssMeasurementsEvent> events = algoInput.getMeasurementEvents();
            // A null or empty event list returns without invoking the callback.
            if (events == null) {
                return;
            }
            if (events.size() <= 0) {
                return;
            }
            // Only the newest event in the list is used.
            AmapGnssMeasurementsEvent event = events.get(events.size() - 1);
            if (event == null) {
                algoInput.getCallback().onResult(0, null);
                return;
            }
            List<AmapGnssMeasurement> measureList = event.measurementList;
            AmapGnssClock clock = event.clock;
            int status = -1;
            int featureSize;
            int modeResult = -1;
            // Fresh buffers mean the statistics-only path reports zeros rather than the previous
            // epoch's solver values.
            solutionBuffer = new double[6];
            statusBuffer = new int[2];
            double[] sigma = new double[1];
            sigma[0] = 30.0;
            RtkSolM rtkSol = new RtkSolM();
            int measurementCount = event.measurementList.size();

            if (GnssAlgoConfig.modelMode == 1) {
                features = new double[32];
                // The highest usable index is 31. A model that reads any higher index would run
                // past the array, so modelMode is set to 2, which keeps later calls off this path.
                int maxFeatureSize = features.length - 1;
                if (TreeModelRegistry.maxIndex > maxFeatureSize) {
                    GnssAlgoConfig.modelMode = 2;
                    UpTunnel.reportBlockData(100225, ("modle size error:" + TreeModelRegistry.maxIndex).getBytes());
                    algoInput.getCallback().onResult(0, null);
                    return;
                }
                // Feature groups are packed in switch order with no gaps: solver 6, statistics 7,
                // extractor 17, heading 2. That totals exactly 32 slots when all are on. With only
                // switches 1 and 2 on, the statistics fill slots 0–6 and the extractor values fill
                // slots 7–23.
                featureSize = 0;
                if (GnssAlgoConfig.featureSwitches[0] == 1) {
                    // Same solve as the solver-only path, but the RTK solution is kept for the
                    // heading group.
                    GnssAlgoResult result = GnssSolver.solveMode(0, currentTime, event, null, null, false, 0, sigma);
                    status = result.status[0];
                    solutionBuffer = GnssSolver.solutionValues;
                    statusBuffer = result.status;
                    rtkSol = GnssSolver.rtkSolution;
                    // Status -2 or -3 gives 0 and -9 gives 3, as on the solver-only path. Other
                    // statuses besides 1 still produce features, with the fix flag set to 0.
                    if (status == -2 || status == -3) {
                        algoInput.getCallback().onResult(0, null);
                        return;
                    }
                    if (status == -9) {
                        algoInput.getCallback().onResult(3, null);
                        return;
                    }
                    if (status == 1) {
                        this.features[0] = 1.0;
                    } else {
                        this.features[0] = 0.0;
                    }
                    // Satellites used by the solve divided by measurements in the epoch; for
                    // example, 8 of 16 gives 0.5.
                    this.features[1] = (result.satNums * 1.0) / measureList.size();
                    // The first four solution values go to slots 2–5.
                    System.arraycopy(solutionBuffer, 0, this.features, 2, 4);
                    featureSize = 6;
                }
                if (GnssAlgoConfig.featureSwitches[1] == 1) {
                    double[] motionFeatures = MeasurementStats.statistics(measureList, algoInput.getMotionInput());
                    System.arraycopy(motionFeatures, 0, features, featureSize, 7);
                    featureSize += 7;
                }
                if (GnssAlgoConfig.featureSwitches[2] == 1) {
                    double[] extractFeatures = GnssFeatureExtractor.extractFeatures(measureList, clock, callCount, location, positionBuffer);
                    System.arraycopy(extractFeatures, 0, features, featureSize, 17);
                    featureSize += 17;
                }
                // Heading is only added when the solver group ran and returned status 1, because
                // features[0] is 0.0 otherwise. featureSize is not advanced, since no group
                // follows.
                if (GnssAlgoConfig.featureSwitches[3] == 1 && this.features[0] == 1.0) {
                    double[] heading = featureExtractor.estimate(rtkSol, lastRunTime, algoInput.getPowerSamples());
                    System.arraycopy(heading, 0, features, featureSize, 2);
                }
                int treeMode = TreeModelRegistry.predict(features);
                modeResult = treeMode;
            } else if (algoInput.getInputType() == 0) {
                GnssAlgoResult result = GnssSolver.solveMode(0, currentTime, event, null, null, false, 0, sigma);
                status = result.status[0];
                solutionBuffer = GnssSolver.solutionValues;
                statusBuffer = result.status;
                if (status == -2 || status == -3) {
                    algoInput.getCallback().onResult(0, null);
                    return;
                }
                if (status == -9) {
                    algoInput.getCallback().onResult(3, null);
                    return;
                }
                // Only a status-1 solution is classified. Any other status yields -1, which counts
                // as a failure below.
                if (status == 1) {
                    int fixMode = FixClassifier.classifyFix(solutionBuffer);
                    modeResult = fixMode;
                } else {
                    modeResult = -1;
                }
            } else {
                // Any input type other than 0 is classified from measurement statistics alone,
                // without a solve.
                int motionMode = MeasurementStats.classify(measureList);
                modeResult = motionMode;
            }

            // A state change is only reported after it has been seen the configured number of times in a row
            if (modeResult == 0 || modeResult == 1) {
                // A different 0/1 result restarts the count. For example, with a threshold of 3,
                // the results 1,1,0,1,1,1 confirm mode 1 only on the sixth call.
                if (modeResult != lastState) {
                    stableCount = 0;
                }
                stableCount++;
                // The threshold depends on the last confirmed mode: stableCountHigh while it is 1,
                // and fixCountThreshold while it is 0 or nothing has been confirmed yet.
                int threshold = checkValidity ? GnssAlgoConfig.stableCountHigh : GnssAlgoConfig.fixCountThreshold;
                // The test is equality rather than >=, so a long run is confirmed once and its
                // later epochs answer 0.
                if (stableCount == threshold) {
                    boolean isOutdoor = (modeResult != 0);
                    checkValidity = isOutdoor;
                    if (isOutdoor) {
                        checkResult = 2;
                    } else {
                        checkResult = 1;
                    }
                }
                lastState = modeResult;
                failCount = 0;
            } else {
                // Failures leave stableCount and lastState untouched. Once the streak reaches
                // maxErrorCount, every further failing epoch answers 3 and skips the upload until
                // a 0 or 1 resets the streak.
                failCount++;
                if (failCount >= GnssAlgoConfig.maxErrorCount) {
                    algoInput.getCallback().onResult(3, null);
                    return;
                }
            }
            // The callback is answered before the upload, and buildAndReport catches its own
            // exceptions, so a failing upload can't suppress the result.
            algoInput.getCallback().onResult(checkResult, null);
            buildAndReport(modeResult, measurementCount, status, measureList, clock, location, algoInput.getFixTime(), algoInput.getContextTime(), algoInput.getRefLocation(), algoInput.getInputType(), algoInput.getTag(), algoInput.getPowerSamples());
        } catch (Exception e) {
            ALLog.e("gnssalgo", e);
        }
    }

    /**
     * Uploads at most maxCallCount - 1 reports per instance. With the default of 1800, the 1800th
     * call pre-increments the counter to 1800 and returns.
     */
    private void buildAndReport(int mode, int measureCount, int status, List<AmapGnssMeasurement> measures,
                                AmapGnssClock clock, AmapLocation location, long fixTime, long context,
                                AmapLocation refLocation, int inputType, String tag, List<TimedFloatSample> power) {
        if (++callCount >= GnssAlgoConfig.maxCallCount) {
            return;
        }
        try {
            // All strings, vectors and sub-tables are created before start(), because FlatBuffers
            // can't build a nested object while a table is open.
            FlatBufferBuilder builder = new FlatBufferBuilder();
            int productVersionOffset = builder.createString(HeaderConfig.getProductVersion());
            int positionOffset = encodeFix(builder, location, fixTime, context);
            int versionOffset = encodeMeasurements(builder, measures);
            int clockOffset = encodeClock(builder, clock);
            int locationOffset = encodeLocation(builder, refLocation);
            String modelBuiltIn = GnssAlgoConfig.deviceModel;
            if (TextUtils.isEmpty(modelBuiltIn)) {
                modelBuiltIn = "null";
            }
            int modelOffset = builder.createString(modelBuiltIn);
            // -1 marks an absent child. Each offset is added only when positive, so absent fields
            // are left out of the record.
            int statusOffset = -1;
            if (statusBuffer != null) {
                statusOffset = GnssMeasureTable.createIntVector(builder, statusBuffer);
            }
            int solutionOffset = -1;
            if (solutionBuffer != null) {
                solutionOffset = GnssMeasureTable.createDoubleVector(builder, solutionBuffer);
            }
            int featureOffset = -1;
            if (features != null) {
                featureOffset = GnssMeasureTable.createDoubleVectorAlt(builder, features);
            }
            String version = TreeModelRegistry.modelName;
            int modelVersionOffset;
            if (TextUtils.isEmpty(version)) {
                modelVersionOffset = builder.createString("null");
            } else {
                // For example, model name "abc" with modelVersion "v2" gives "abc_v2".
                modelVersionOffset = builder.createString(TreeModelRegistry.modelName + "_" + GnssAlgoConfig.modelVersion);
            }
            String modeBuiltIn = tag;
            if (TextUtils.isEmpty(modeBuiltIn)) {
                modeBuiltIn = "null";
            }
            int modeOffset = builder.createString(modeBuiltIn);
            int satelliteOffset = encodeSatellites(builder, power);

            GnssMeasureTable.start(builder);
            // The record stores the counter, run time, mode, last confirmed mode flag, model mode,
            // input type and both thresholds alongside the encoded children.
            GnssMeasureTable.addInt0(builder, callCount);
            GnssMeasureTable.addLong1(builder, lastRunTime);
            GnssMeasureTable.addInt2(builder, mode);
            GnssMeasureTable.addInt3(builder, checkValidity ? 1 : 0);
            GnssMeasureTable.addInt4(builder, GnssAlgoConfig.modelMode);
            GnssMeasureTable.addOffset5(builder, modelVersionOffset);
            GnssMeasureTable.addInt6(builder, inputType);
            GnssMeasureTable.addOffset7(builder, modeOffset);
            GnssMeasureTable.addInt8(builder, GnssAlgoConfig.fixCountThreshold);
            GnssMeasureTable.addInt9(builder, GnssAlgoConfig.stableCountHigh);
            int measureListSize = -1;
            if (measures != null) {
                measureListSize = measures.size();
            }
            GnssMeasureTable.addInt10(builder, measureListSize);
            GnssMeasureTable.addInt11(builder, measureCount);
            GnssMeasureTable.addInt12(builder, status);
            if (statusOffset > 0) {
                GnssMeasureTable.addOffset13(builder, statusOffset);
            }
            if (solutionOffset > 0) {
                GnssMeasureTable.addOffset14(builder, solutionOffset);
            }
            if (featureOffset > 0) {
                GnssMeasureTable.addOffset15(builder, featureOffset);
            }
            if (positionOffset > 0) {
                GnssMeasureTable.addOffset16(builder, positionOffset);
            }
            if (locationOffset > 0) {
                GnssMeasureTable.addOffset17(builder, locationOffset);
            }
            if (versionOffset > 0) {
                GnssMeasureTable.addOffset18(builder, versionOffset);
            }
            if (clockOffset > 0) {
                GnssMeasureTable.addOffset19(builder, clockOffset);
            }
            GnssMeasureTable.addOffset20(builder, modelOffset);
            if (satelliteOffset > 0) {
                GnssMeasureTable.addOffset21(builder, satelliteOffset);
            }
            GnssMeasureTable.addOffset22(builder, productVersionOffset);
            builder.finish(GnssMeasureTable.end(builder));

            // The finished buffer is gzip-compressed, Base64-encoded with flag 2, and sent as the
            // bytes of that string. An empty encoding is not sent.
            byte[] compressed = GZipUtils.compress(builder.sizedByteArray());
            String output = Base64.encodeToString(compressed, 2);
            if (!TextUtils.isEmpty(output)) {
                UpTunnel.reportBlockData(100212, output.getBytes());
            }
        } catch (Exception e) {
            ALLog.e("gnssalgo", e);
        }
    }

    private int encodeLocation(FlatBufferBuilder builder, AmapLocation location) {
        if (location != null) {
            // The reference location is written with an empty provider and a network field made of
            // cache type and retype joined by ";". For a location that isn't an
            // AmapLocationNetwork, that field is just ";".
            int providerOffset = builder.createString("");
            String networkType = getNetworkCacheType(location) + ";" + getNetworkRetype(location);
            int networkOffset = builder.createString(networkType);
            return GnssPositionTable.createPosition(builder,
                    location.getLocationUtcTime(), location.getLongitude(), location.getLatitude(),
                    location.getAccuracy(), location.getSpeed(), providerOffset, networkOffset);
        }
        return -1;
    }

    /**
     * Returns the cache type only for an AmapLocationNetwork with a non-empty value; any other
     * case gives an empty string.
     */
    private String getNetworkCacheType(AmapLocation location) {
        if (location instanceof AmapLocationNetwork) {
            AmapLocationNetwork network = (AmapLocationNetwork) location;
            if (!TextUtils.isEmpty(network.getCacheType())) {
                return network.getCacheType();
            }
        }
        return "";
    }

    /**
     * Same rule as getNetworkCacheType, applied to the retype value.
     */
    private String getNetworkRetype(AmapLocation location) {
        if (location instanceof AmapLocationNetwork) {
            AmapLocationNetwork network = (AmapLocationNetwork) location;
            if (!TextUtils.isEmpty(network.getRetype())) {
                return network.getRetype();
            }
        }
        return "";
    }

    /**
     * Encodes the checked location together with the caller's fix and context times, writing a
     * missing provider as an empty string. A null location gives -1.
     */
    private int encodeFix(FlatBufferBuilder builder, AmapLocation location, long fixTime, long context) {
        if (location != null) {
            String provider = location.getProvider();
            int providerOffset = builder.createString(TextUtils.isEmpty(provider) ? "" : location.getProvider());
            return GnssEphemerisTable.createEphemeris(builder, fixTime, context, location.getLocationUtcTime(),
                    providerOffset, location.getLongitude(), location.getLatitude(), location.getAltitude(),
                    location.getAccuracy(), location.getSpeed(), location.getBearing(), location.getLocationTickTime(),
                    location.getSubType());
        }
        return -1;
    }

    /**
     * power must not be null: size() is read first, and the resulting exception would abort the
     * whole report. Each sample becomes a float vector plus a series entry with first field 0 and
     * the sample's timestampSeconds. An empty list gives -1.
     */
    private int encodeSatellites(FlatBufferBuilder builder, List<TimedFloatSample> power) {
        int size = power.size();
        if (size == 0) {
            return -1;
        }
        int[] offsets = new int[size];
        for (int i = 0; i < size; i++) {
            int vectorOffset = GnssSeriesTable.createFloatVector(builder, power.get(i).values);
            offsets[i] = GnssSeriesTable.createSeries(builder, 0, power.get(i).timestampSeconds, vectorOffset);
        }
        return GnssMeasureTable.createOffsetVectorAlt(builder, offsets);
    }

    /**
     * Null entries are dropped before counting, so the offsets array has no gaps; for example,
     * three measurements with one null give a two-entry vector.
     */
    private int encodeMeasurements(FlatBufferBuilder builder, List<AmapGnssMeasurement> measures) {
        if (HeaderConfig.getSystemVersionInt() >= 26 && measures != null) {
            List<AmapGnssMeasurement> nonNullMeasures = new ArrayList<AmapGnssMeasurement>();
            for (AmapGnssMeasurement item : measures) {
                if (item != null) {
                    nonNullMeasures.add(item);
                }
            }
            int size = nonNullMeasures.size();
            if (size == 0) {
                return -1;
            }
            int[] offsets = new int[size];
            for (int i = 0; i < size; i++) {
                AmapGnssMeasurement measurement = nonNullMeasures.get(i);
                String codeType = "null";
                // The code type is only read on API level 29 and above; otherwise it is written as
                // "null".
                if (HeaderConfig.getSystemVersionInt() >= 29 && !TextUtils.isEmpty(measurement.codeType)) {
                    codeType = measurement.codeType;
                }
                int codeTypeName = builder.createString(codeType);
                // Unavailable values are sent as -9999
                int rangeState = measurement.accumulatedDeltaRangeState;
                double deltaRange = measurement.accumulatedDeltaRangeMeters;
                double deltaRangeUncertainty = measurement.accumulatedDeltaRangeUncertaintyMeters;
                double level = measurement.automaticGainControlLevelDb;
                // Depending on the field, Double.MAX_VALUE, Long.MAX_VALUE or -1 marks a missing
                // value. Delta range, cn0, rates and time fields are passed through unchanged.
                if (level == Double.MAX_VALUE) {
                    level = -9999;
                }
                float carrierFrequency = measurement.carrierFrequencyHz;
                if (carrierFrequency == -1.0f) {
                    carrierFrequency = -9999.0f;
                }
                long carrierCycles = measurement.carrierCycles;
                if (carrierCycles == Long.MAX_VALUE) {
                    carrierCycles = -9999;
                }
                double carrierPhase = measurement.carrierPhase;
                if (carrierPhase == Double.MAX_VALUE) {
                    carrierPhase = -9999;
                }
                double carrierPhaseUncertainty = measurement.carrierPhaseUncertainty;
                if (carrierPhaseUncertainty == Double.MAX_VALUE) {
                    carrierPhaseUncertainty = -9999;
                }
                double decibel = measurement.cn0DbHz;
                int constellationType = measurement.constellationType;
                int multipathIndicator = measurement.multipathIndicator;
                double rangeRate = measurement.pseudorangeRateMetersPerSecond;
                double rangeRateUncertainty = measurement.pseudorangeRateUncertaintyMetersPerSecond;
                long svTimeNanos = measurement.receivedSvTimeNanos;
                long svTimeUncertaintyNanos = measurement.receivedSvTimeUncertaintyNanos;
                double snr = measurement.snrInDb;
                if (snr == Double.MAX_VALUE) {
                    snr = -9999;
                }

                // Each measurement is written as one GnssClockTable row, in the argument order of
                // createClock.
                offsets[i] = GnssClockTable.createClock(builder, rangeState, deltaRange, deltaRangeUncertainty, level, carrierFrequency, carrierCycles, carrierPhase, carrierPhaseUncertainty, decibel, codeTypeName, constellationType, multipathIndicator, rangeRate, rangeRateUncertainty, svTimeNanos, svTimeUncertaintyNanos, snr, measurement.state, measurement.svid, measurement.timeOffsetNanos);

            }
            return GnssMeasureTable.createOffsetVector(builder, offsets);
        }
        return -1;
    }

    /**
     * Clock fields follow the same -9999 rule, keyed on Double.MAX_VALUE, Long.MAX_VALUE or -1
     * depending on the field. The discontinuity count and timeNanos are copied as they are. A null
     * clock or a platform below API level 26 gives -1.
     */
    private int encodeClock(FlatBufferBuilder builder, AmapGnssClock clock) {
        if (HeaderConfig.getSystemVersionInt() >= 26 && clock != null) {

            double bias = clock.biasNanos;
            if (bias == Double.MAX_VALUE) {
                bias = -9999.0;
            }
            double biasUncertainty = clock.biasUncertaintyNanos;
            if (biasUncertainty == -1.0) {
                biasUncertainty = -9999.0;
            }
            double driftNanos = clock.driftNanosPerSecond;
            if (driftNanos == Double.MAX_VALUE) {
                driftNanos = -9999;
            }
            double driftUncertain = clock.driftUncertaintyNanosPerSecond;
            if (driftUncertain == -1.0) {
                driftUncertain = -9999;
            }
            long fullBias = clock.fullBiasNanos;
            if (fullBias == Long.MAX_VALUE) {
                fullBias = -9999;
            }
            int discontinuity = clock.hardwareClockDiscontinuityCount;
            int leapSecond = clock.leapSecond;
            if (leapSecond == -1) {
                leapSecond = -9999;
            }
            long time = clock.timeNanos;
            double timeUncertainty = clock.timeUncertaintyNanos;
            if (timeUncertainty == -1.0) {
                timeUncertainty = -9999;
            }

            // Elapsed-realtime values are read only on API level 29 and above, and only when the
            // clock flags them as present; otherwise they stay -9999.
            long realtimeNanos = -9999;
            if (HeaderConfig.getSystemVersionInt() >= 29 && clock.hasElapsedRealtimeNanos()) {
                realtimeNanos = clock.elapsedRealtimeNanos;
            }
            double realtimeNanosUncertainty = -9999;
            if (HeaderConfig.getSystemVersionInt() >= 29 && clock.hasElapsedRealtimeUncertaintyNanos()) {
                realtimeNanosUncertainty = clock.elapsedRealtimeUncertaintyNanos;
            }

            return GnssVelocityTable.createVelocity(builder, bias, biasUncertainty, driftNanos, driftUncertain, fullBias, discontinuity, leapSecond, time, timeUncertainty, realtimeNanos, realtimeNanosUncertainty);
        }
        return -1;
    }
}

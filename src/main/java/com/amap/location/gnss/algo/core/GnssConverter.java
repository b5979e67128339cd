/*
 * Converts one epoch of raw receiver measurements and a clock reading into a GnssObservation
 * holding per-satellite pseudorange, Doppler, SNR and related values. convert first works out
 * receiver GPS time. It uses the clock bias, which is latched in static fields and reused across
 * calls, or falls back to wall-clock time. It then passes each measurement through
 * buildObservation, which asks SignalInfo for the satellite label, code, frequency and time
 * offset. Next it reconciles coarse-time (CT) flags across satellites by clustering their
 * pseudoranges, and drops the epoch when too many Doppler values stray from dopplerMean. reset()
 * clears the latched bias and dopplerMean so the next convert reads the clock bias afresh.
 */
package com.amap.location.gnss.algo.core;

import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.security.gnssrtk.GnssObservation;
import com.amap.location.support.security.gnssrtk.GpsTime;
import com.amap.location.support.security.gnssrtk.SatObservation;
import com.amap.location.support.uptunnel.UpTunnel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GnssConverter {
    private static final long NANOS_PER_MILLI = TimeUnit.MILLISECONDS.toNanos(1L);
    private static final long DAY_NANOS = TimeUnit.DAYS.toNanos(1L);
    private static final long WEEK_NANOS = TimeUnit.DAYS.toNanos(7L);
    public static final long gpsUtcOffsetSeconds = TimeUnit.DAYS.toSeconds(3657L);
    public static final long gpsUtcOffsetNanos = TimeUnit.SECONDS.toNanos(gpsUtcOffsetSeconds);

    private static final int[] prnOffsets = {
            1, -4, 5, 6,
            1, -4, 5, 6,
            -2, -7, 0, -1,
            -2, -7, 0, -1,
            4, -3, 3, 2,
            4, -3, 3, 2
    };
    /**
     * Bias latched by convert from the first clock that reports both bias fields; while
     * isUpdateBias is true, later epochs keep subtracting these values instead of the newly
     * reported bias.
     */
    private static long lastFullBiasNanos = -1L;
    private static double lastBiasNanos = -1.0D;
    /**
     * Difference between the newest reported full bias and the latched one, refreshed only on
     * epochs that reuse the latched bias.
     */
    private static long fullBiasDelta = 0L;
    /**
     * False until a clock with both bias fields is seen, or after reset(); while false, every call
     * tries to latch again.
     */
    private static boolean biasInitialized = false;

    /**
     * Reference Doppler for hasDopplerOutliers; the check is skipped while this is null, and
     * reset() sets it back to null.
     */
    public static Double dopplerMean = null;



    /**
     * Fallback used when the clock lacks bias fields: adds the fixed 18 s leap offset to Unix time
     * and subtracts gpsUtcOffsetNanos, which toGpsTime later adds back as gpsUtcOffsetSeconds.
     */
    private static long systemMillisToGpsNanos(long systemMillis) {
        long systemNanos = TimeUnit.MILLISECONDS.toNanos(systemMillis);
        long leapNanos = TimeUnit.SECONDS.toNanos(18L);
        return systemNanos + leapNanos - gpsUtcOffsetNanos;
    }


    /**
     * Splits nanoseconds into whole seconds, shifted by gpsUtcOffsetSeconds, and a fractional
     * second; the second argument is also in nanoseconds and is added to that fraction. For
     * 2,500,000,000 ns and 0.4 the result is time = 2 + gpsUtcOffsetSeconds and sec = 0.5 + 4e-10.
     * Truncating division makes sec negative for negative input.
     */
    public static GpsTime toGpsTime(long gpsTimeNanos, double timeUncertaintyNanos) {
        GpsTime gpsTime = new GpsTime();
        gpsTime.time = gpsTimeNanos / 1000000000L + gpsUtcOffsetSeconds;
        gpsTime.sec = (double) (gpsTimeNanos % 1000000000L) * 1.0E-9D + timeUncertaintyNanos * 1.0E-9D;
        return gpsTime;
    }


    public static void reset() {
        biasInitialized = false;
        lastFullBiasNanos = -1L;
        lastBiasNanos = -1.0D;
        fullBiasDelta = 0L;
        dopplerMean = null;
    }


    /**
     * Returns null when state is 0 or when SignalInfo's code is "null" (non-positive id, unknown
     * constellation or unmatched carrier). An observation is flagged CT when neither bit 8 nor bit
     * 128 of state is set.
     */
    private static SatObservation buildObservation(AmapGnssMeasurement measurement, long gpsTimeNanos) {
        int isCT = 0;
        if (measurement.state == 0) {
            return null;
        }
        if ((measurement.state & 8) <= 0 && (measurement.state & 128) <= 0) {
            isCT = 1;
        }

        float carrierFreqHz = 0.0f;
        if (measurement.hasCarrierFrequencyHz()) {
            carrierFreqHz = measurement.carrierFrequencyHz;
        }

        int svid = measurement.svid;
        int constellationType = measurement.constellationType;
        long receivedSvTimeUncertaintyNanos = measurement.receivedSvTimeUncertaintyNanos;
        double pseudorangeRateUncertaintyMetersPerSecond = measurement.pseudorangeRateUncertaintyMetersPerSecond;
        String codeType = measurement.codeType;

        SignalInfo signalInfo = new SignalInfo(constellationType, carrierFreqHz, codeType, svid, gpsTimeNanos);
        String obsCode = signalInfo.getCode();
        if ("null".equals(obsCode)) {
            return null;
        }

        double frequencyHz = signalInfo.getFrequency();
        String satId = signalInfo.getLabel();
        // SignalInfo reduces receiver time to the constellation's week or day frame; the
        // measurement's own offset is added before the satellite transmit time is subtracted.
        long adjustedRxTimeNanos = signalInfo.getTimeOffsetNanos() + (long) measurement.timeOffsetNanos;
        long receivedSvTimeNanos = measurement.receivedSvTimeNanos;

        long pseudorangeTimeNanos;
        if (isCT == 1) {
            pseudorangeTimeNanos = adjustedRxTimeNanos - receivedSvTimeNanos;
            // Keeps only the remainder below one millisecond, so 3,250,000 ns becomes 250,000 ns;
            // truncating long division leaves a negative difference in (-1 ms, 0].
            pseudorangeTimeNanos = pseudorangeTimeNanos - pseudorangeTimeNanos / NANOS_PER_MILLI * NANOS_PER_MILLI;
        } else {
            pseudorangeTimeNanos = adjustedRxTimeNanos - receivedSvTimeNanos;
            // Wraps into a half-day window for type 3, whose offset is reduced per day, and into a
            // half-week window otherwise; for example WEEK_NANOS/2 + 5 becomes -WEEK_NANOS/2 + 5.
            if (measurement.constellationType == 3) {
                if (pseudorangeTimeNanos <= DAY_NANOS / 2L) {
                    if (pseudorangeTimeNanos < -DAY_NANOS / 2L) {
                        pseudorangeTimeNanos += DAY_NANOS;
                    }
                } else {
                    pseudorangeTimeNanos -= DAY_NANOS;
                }
            } else if (pseudorangeTimeNanos <= WEEK_NANOS / 2L) {
                if (pseudorangeTimeNanos < -WEEK_NANOS / 2L) {
                    pseudorangeTimeNanos += WEEK_NANOS;
                }
            } else {
                pseudorangeTimeNanos -= WEEK_NANOS;
            }
        }

        // Multiplies by light's metres per nanosecond, so 250,000 ns gives about 74,948 m; for CT
        // the modulo by one light-millisecond (299,792.458 m) keeps the value within that span.
        double pseudorangeMeters = (double) pseudorangeTimeNanos * 0.29979245800000004D;
        if (isCT == 1) {
            pseudorangeMeters %= 299792.458D;
        }

        double dopplerMetersPerSecond = measurement.pseudorangeRateMetersPerSecond;
        double adrMeters = measurement.accumulatedDeltaRangeMeters;
        double carrierPhaseCycles = 0.0D;
        if (frequencyHz != 0.0D) {
            carrierPhaseCycles = -dopplerMetersPerSecond / (299792458.0D / frequencyHz);
        }

        double snrDb = measurement.cn0DbHz;
        int accumulatedDeltaRangeState = measurement.accumulatedDeltaRangeState;
        SatObservation observation = new SatObservation(satId, obsCode, pseudorangeMeters, snrDb, carrierPhaseCycles, dopplerMetersPerSecond, adrMeters, frequencyHz, accumulatedDeltaRangeState, pseudorangeRateUncertaintyMetersPerSecond, receivedSvTimeUncertaintyNanos);
        observation.isCT = isCT;
        observation.isSmooth = 0;
        return observation;
    }


    private static long subtractBias(long timeNanos, long fullBiasNanos, double biasNanos) {
        // Removes the full bias and only the integer part of biasNanos, since the cast drops the
        // fraction. For timeNanos 1000, full bias -500 and bias 12.75 the result is 1000 + 500 -
        // 12 = 1488.
        return timeNanos - fullBiasNanos - (long) biasNanos;
    }

    /**
     * Returns null below API level 26, on null input, or when hasDopplerOutliers rejects the
     * epoch; logging happens only for product id 8. With isUpdateBias false the bias is re-latched
     * from this clock on every call.
     */
    public static GnssObservation convert(List<AmapGnssMeasurement> measurements, AmapGnssClock clock, long currentTimeMillis, boolean isUpdateBias) {
        if (HeaderConfig.getSystemVersionInt() < 26 || measurements == null || clock == null) {
            if (HeaderConfig.getProductId() == 8) {
                ALLog.d("gnssconvert", "measurements is null:" + (measurements == null) + ", clok is null:" + (clock == null));
            }
            return null;
        }

        GnssObservation gnssObservation = new GnssObservation();
        HashMap<String, SatObservation> observationMap = new HashMap<>();
        long receiverTimeNanos;
        double receiverTimeBias;
        if (!biasInitialized || !isUpdateBias) {
            if (clock.hasFullBiasNanos() && clock.hasBiasNanos()) {
                biasInitialized = true;
                lastFullBiasNanos = clock.fullBiasNanos;
                lastBiasNanos = clock.biasNanos;
                fullBiasDelta = 0L;
                receiverTimeNanos = subtractBias(clock.timeNanos, lastFullBiasNanos, lastBiasNanos);
                // The fraction of biasNanos lost by the cast in subtractBias is passed to
                // toGpsTime instead, so 12.75 yields 0.75 here.
                receiverTimeBias = lastBiasNanos - (double) (long) lastBiasNanos;
            } else {
                // Nothing is latched on this path, so the next call tries the clock again; time
                // comes from the wall clock with zero fractional bias.
                receiverTimeNanos = systemMillisToGpsNanos(currentTimeMillis);
                receiverTimeBias = 0.0D;
            }
        } else {
            receiverTimeNanos = subtractBias(clock.timeNanos, lastFullBiasNanos, lastBiasNanos);
            receiverTimeBias = lastBiasNanos - (double) (long) lastBiasNanos;
            if (clock.hasFullBiasNanos()) {
                fullBiasDelta = clock.fullBiasNanos - lastFullBiasNanos;
            }
        }

        GpsTime gpsTime = toGpsTime(receiverTimeNanos, receiverTimeBias);

        for (AmapGnssMeasurement measurement : measurements) {
            SatObservation observation = buildObservation(measurement, receiverTimeNanos);
            if (observation != null) {
                // The key is label plus code, for example G5_1C, so a later measurement with the
                // same key replaces an earlier one.
                observationMap.put(observation.satId + "_" + observation.obsCode, observation);
            }
        }

        // Pick the non-CT observation with the most others within half a light-second of its pseudorange;
        // observations outside that window are then treated as CT.
        String ctKey = "";
        int ctCount = 0;
        double anchorPseudorange = 0.0D;
        Iterator iterator = observationMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry1 = (Map.Entry) iterator.next();
            if (((SatObservation) entry1.getValue()).isCT != 1) {
                int closeToPrimaryCount = 0;
                String primarySatId = (String) entry1.getKey();
                double primaryPseudorange = ((SatObservation) entry1.getValue()).pseudorange;
                Iterator iterator1 = observationMap.entrySet().iterator();
                while (iterator1.hasNext()) {
                    Map.Entry entry2 = (Map.Entry) iterator1.next();
                    if (((SatObservation) entry2.getValue()).isCT != 1
                            && !((String) entry2.getKey()).equals(primarySatId)
                            && primaryPseudorange - 149896229.0D < ((SatObservation) entry2.getValue()).pseudorange
                            && ((SatObservation) entry2.getValue()).pseudorange < primaryPseudorange + 149896229.0D) {
                        closeToPrimaryCount++;
                    }
                }
                // The strict comparison keeps the first anchor met in HashMap iteration order on a
                // tie. It leaves ctCount at 0 when no non-CT observation has a neighbour within
                // the window.
                if (closeToPrimaryCount > ctCount) {
                    ctKey = primarySatId;
                    ctCount = closeToPrimaryCount;
                    anchorPseudorange = primaryPseudorange;
                }
            }
        }

        // Without an anchor, every observation is emitted with the CT flag buildObservation gave
        // it.
        if (ctCount == 0) {
            Iterator iterator2 = observationMap.entrySet().iterator();
            while (iterator2.hasNext()) {
                Map.Entry entry2 = (Map.Entry) iterator2.next();
                gnssObservation.satObservations.add((SatObservation) entry2.getValue());
            }
        } else {
            Iterator iterator3 = observationMap.entrySet().iterator();
            while (iterator3.hasNext()) {
                Map.Entry entry3 = (Map.Entry) iterator3.next();
                // Because && binds tighter than ||, the two window bounds form one test; an
                // observation passes if it is the anchor, is already CT, or lies inside the
                // anchor's window.
                if (((String) entry3.getKey()).equals(ctKey)
                        || ((SatObservation) entry3.getValue()).isCT == 1
                        || anchorPseudorange - 149896229.0D < ((SatObservation) entry3.getValue()).pseudorange
                        && ((SatObservation) entry3.getValue()).pseudorange < anchorPseudorange + 149896229.0D) {
                    gnssObservation.satObservations.add((SatObservation) entry3.getValue());
                } else {
                    // Observations outside the window are demoted to CT in place and cut to their
                    // remainder within one light-millisecond, matching how buildObservation treats
                    // CT pseudoranges.
                    SatObservation ctSat = (SatObservation) entry3.getValue();
                    ctSat.isCT = 1;
                    ctSat.pseudorange %= 299792.458D;
                    gnssObservation.satObservations.add(ctSat);
                }
            }
        }

        // hasDopplerOutliers loops up to satNums, so it must equal the list size.
        gnssObservation.satNums = gnssObservation.satObservations.size();
        gnssObservation.gpsTime = gpsTime;
        // The epoch is dropped only when dopplerMean is set and most observations disagree with
        // it; the rejection is counted in UpTunnel.
        if (dopplerMean != null && hasDopplerOutliers(gnssObservation)) {
            UpTunnel.addCount(100711);
            if (HeaderConfig.getProductId() == 8) {
                ALLog.d("gnssconvert", "mDfr:" + dopplerMean);
            }
            return null;
        }

        return gnssObservation;
    }

    /**
     * True when more than 2 observations differ from dopplerMean by over 1000, more than 3 are
     * present, and fewer than 4 agree. With 5 observations and 3 outliers, 2 agree and it returns
     * true; with 8 and 3 outliers, 5 agree and it returns false.
     */
    private static boolean hasDopplerOutliers(GnssObservation gnssObservation) {
        int outlierCount = 0;
        int totalCount = 0;

        for (int i = 0; i < gnssObservation.satNums; ++i) {
            if (Math.abs(gnssObservation.satObservations.get(i).pseudorangeRateMetersPerSecond - dopplerMean) > 1000.0D) {
                ++outlierCount;
            }
            ++totalCount;
        }

        return outlierCount > 2 && totalCount > 3 && totalCount - outlierCount < 4;
    }

}

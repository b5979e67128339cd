/*
 * Turns one epoch of GNSS measurements plus the receiver clock and an optional location into a
 * fixed 17-slot feature vector. The vector covers pseudorange-rate and satellite-time uncertainty
 * statistics, clock and altitude changes, and the share of measurements accepted. The caller's
 * preValue array carries the previous clock discontinuity count and altitude from one call to the
 * next. Per-measurement values go into sorted value-to-count histograms, and PercentileCalculator
 * turns those into max, mean and quartiles. Variance is then computed here from the same
 * histograms.
 */
package com.amap.location.gnss.algo.fence;

import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.header.HeaderConfig;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GnssFeatureExtractor {
    /**
     * preValue must hold at least two slots on every call, even when isCalculate is 0, because
     * slot 0 is always overwritten. Returns null when the version check fails or either
     * measurement input is null.
     */
    public static double[] extractFeatures(List<AmapGnssMeasurement> amapGnssMeasurements, AmapGnssClock amapGnssClock,
                                           int isCalculate, AmapLocation amapLocation, double[] preValue) {

        if (HeaderConfig.getSystemVersionInt() < 26)
            return null;

        if (amapGnssMeasurements == null || amapGnssClock == null)
            return null;
        // Slot layout: 0 clock count, 1-6 rate max/mean/std/p25/median/p75, 7-12 the same for
        // satellite time, 13 clock delta, 14 altitude delta, 15-16 accepted fractions.
        double[] fts = new double[17];

        int nowClock = amapGnssClock.hardwareClockDiscontinuityCount;
        double deltaClockGap = 0;
        double deltaAltitude = 0;
        // Deltas are only taken when isCalculate is non-zero. Example: preValue[0] = 3 and
        // nowClock = 5 gives deltaClockGap 2. Otherwise both deltas stay 0.
        if (isCalculate != 0) {
            deltaClockGap = Math.abs(nowClock - preValue[0]);
            if (amapLocation != null)
                deltaAltitude = Math.abs(amapLocation.getAltitude() - preValue[1]);
        }


        // State is refreshed before any early return, so the next call compares against this
        // epoch. Altitude is kept from the last non-null location.
        preValue[0] = (double) nowClock;
        if (amapLocation != null)
            preValue[1] = amapLocation.getAltitude();

        double max_rateUncertaintyMetersPerSecond = 0, mean_rateUncertaintyMetersPerSecond = 0, p25_rateUncertaintyMetersPerSecond = 0, median_rateUncertaintyMetersPerSecond = 0, p75_rateUncertaintyMetersPerSecond = 0, var_rateUncertaintyMetersPerSecond = 0, std_rateUncertaintyMetersPerSecond = .0;
        double max_svTimeUncertaintyNanos = 0, mean_svTimeUncertaintyNanos = 0, p25_svTimeUncertaintyNanos = 0, median_svTimeUncertaintyNanos = 0, p75_svTimeUncertaintyNanos = 0, var_svTimeUncertaintyNanos = 0, std_svTimeUncertaintyNanos = .0;

        int total_m = 0, n_rateUncertaintyMetersPerSecond = 0, n_svTimeUncertaintyNanos = 0;
        TreeMap<Double, Long> histo_rateUncertaintyMetersPerSecond = new TreeMap<>(),
                histo_svTimeUncertaintyNanos = new TreeMap<>();
        // With no measurements, only the clock count and the two deltas are filled. Slots 15 and
        // 16 stay 0, which avoids dividing by a zero total_m.
        if (amapGnssMeasurements.size() == 0) {
            fts[0] = (double) nowClock;
            fts[13] = deltaClockGap;
            fts[14] = deltaAltitude;
            return fts;
        }
        for (AmapGnssMeasurement amapGnssMeasurement : amapGnssMeasurements) {
            total_m++;
            // Values at or above the cutoff are left out of the histogram but still counted in
            // total_m, so they lower the fraction in slot 15.
            if (amapGnssMeasurement.pseudorangeRateUncertaintyMetersPerSecond < 299000000) {
                n_rateUncertaintyMetersPerSecond++;
                if (histo_rateUncertaintyMetersPerSecond.containsKey(amapGnssMeasurement.pseudorangeRateUncertaintyMetersPerSecond)) {
                    long cn = histo_rateUncertaintyMetersPerSecond.get(amapGnssMeasurement.pseudorangeRateUncertaintyMetersPerSecond);
                    histo_rateUncertaintyMetersPerSecond.put(amapGnssMeasurement.pseudorangeRateUncertaintyMetersPerSecond, cn + 1);
                } else {
                    histo_rateUncertaintyMetersPerSecond.put(amapGnssMeasurement.pseudorangeRateUncertaintyMetersPerSecond, 1L);
                }
            }
            if (amapGnssMeasurement.receivedSvTimeUncertaintyNanos < 999999999) {
                n_svTimeUncertaintyNanos++;
                if (histo_svTimeUncertaintyNanos.containsKey((double) amapGnssMeasurement.receivedSvTimeUncertaintyNanos)) {
                    long cn = histo_svTimeUncertaintyNanos.get((double) amapGnssMeasurement.receivedSvTimeUncertaintyNanos);
                    histo_svTimeUncertaintyNanos.put((double) amapGnssMeasurement.receivedSvTimeUncertaintyNanos, cn + 1);
                } else {
                    histo_svTimeUncertaintyNanos.put((double) amapGnssMeasurement.receivedSvTimeUncertaintyNanos, 1L);
                }
            }
        }

        String percentile = "0.25,0.5,0.75";
        String type = "e";
        // In the returned list, index 0 is the count, 1 max, 2 min, 3 mean, and 4-6 the quartiles
        // in the order of the percentile string. The method "e" selects nearest-rank percentiles.
        if (n_rateUncertaintyMetersPerSecond > 0) {
            List<Double> ret = PercentileCalculator.computePercentiles(histo_rateUncertaintyMetersPerSecond, percentile, type);
            max_rateUncertaintyMetersPerSecond = ret.get(1);
            mean_rateUncertaintyMetersPerSecond = ret.get(3);
            p25_rateUncertaintyMetersPerSecond = ret.get(4);
            median_rateUncertaintyMetersPerSecond = ret.get(5);
            p75_rateUncertaintyMetersPerSecond = ret.get(6);
            // Population variance over distinct keys weighted by count. Example: values 1, 1, 4
            // give mean 2, sum 1·2 + 4·1 = 6, variance 6/3 = 2, std √2.
            for (Map.Entry<Double, Long> entry : histo_rateUncertaintyMetersPerSecond.entrySet()) {
                Double key = entry.getKey();
                Long count = entry.getValue();
                var_rateUncertaintyMetersPerSecond += Math.pow(key - mean_rateUncertaintyMetersPerSecond, 2) * count;
            }
            std_rateUncertaintyMetersPerSecond = Math.sqrt(var_rateUncertaintyMetersPerSecond / n_rateUncertaintyMetersPerSecond);

        }

        if (n_svTimeUncertaintyNanos > 0) {
            List<Double> ret = PercentileCalculator.computePercentiles(histo_svTimeUncertaintyNanos, percentile, type);
            max_svTimeUncertaintyNanos = ret.get(1);
            mean_svTimeUncertaintyNanos = ret.get(3);
            p25_svTimeUncertaintyNanos = ret.get(4);
            median_svTimeUncertaintyNanos = ret.get(5);
            p75_svTimeUncertaintyNanos = ret.get(6);
            for (Map.Entry<Double, Long> entry : histo_svTimeUncertaintyNanos.entrySet()) {
                Double key = entry.getKey();
                Long count = entry.getValue();
                var_svTimeUncertaintyNanos += Math.pow(key - mean_svTimeUncertaintyNanos, 2) * count;
            }
            std_svTimeUncertaintyNanos = Math.sqrt(var_svTimeUncertaintyNanos / n_svTimeUncertaintyNanos);
        }

        fts[0] = (double) nowClock;
        fts[1] = max_rateUncertaintyMetersPerSecond;
        fts[2] = mean_rateUncertaintyMetersPerSecond;
        fts[3] = std_rateUncertaintyMetersPerSecond;
        fts[4] = p25_rateUncertaintyMetersPerSecond;
        fts[5] = median_rateUncertaintyMetersPerSecond;
        fts[6] = p75_rateUncertaintyMetersPerSecond;

        fts[7] = max_svTimeUncertaintyNanos;
        fts[8] = mean_svTimeUncertaintyNanos;
        fts[9] = std_svTimeUncertaintyNanos;
        fts[10] = p25_svTimeUncertaintyNanos;
        fts[11] = median_svTimeUncertaintyNanos;
        fts[12] = p75_svTimeUncertaintyNanos;

        fts[13] = deltaClockGap;
        fts[14] = deltaAltitude;
        // Fraction of measurements that passed the cutoff. Example: 8 of 10 gives 0.8.
        fts[15] = n_rateUncertaintyMetersPerSecond * 1.0 / total_m;
        fts[16] = n_svTimeUncertaintyNanos * 1.0 / total_m;
        return fts;
    }
}

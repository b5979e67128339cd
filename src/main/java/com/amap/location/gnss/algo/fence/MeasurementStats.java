/*
 * Judges whether GNSS reception looks open-sky or indoor from C/N0 and automatic gain control, and
 * builds a seven-value feature vector from the same inputs. Measurements whose AGC is
 * Double.MAX_VALUE are skipped in both.
 */
package com.amap.location.gnss.algo.fence;

import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.header.HeaderConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeasurementStats {

    public static int classify(List<AmapGnssMeasurement> measurements) {
        if (HeaderConfig.getSystemVersionInt() < 26) {
            return 0;
        }

        int count = 0;
        int skyCount = 0;
        int indoorCount = 0;

        for (AmapGnssMeasurement measurement : measurements) {
            double agc = measurement.automaticGainControlLevelDb;
            if (agc == Double.MAX_VALUE) {
                continue;
            }
            // Indicator = -0.75 * C/N0 + AGC + 30; for example, C/N0 40 with AGC -5 gives -5 and
            // counts as indoor, and any value of zero or more counts as sky.
            double no = -0.75 * measurement.cn0DbHz + agc + 30;
            if (no >= 0) {
                skyCount++;
            } else {
                indoorCount++;
            }
        }

        count = indoorCount + skyCount;
        if (count == 0) {
            return -1;
        }

        // Returns 1 when at least 30% of usable measurements are indoor, for example 3 of 10, and
        // 0 below that; -1 was already returned when none were usable.
        double longRatio = indoorCount * 1.0 / count;
        if (longRatio >= 0.3) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Result layout: slots 0 to 2 hold the three largest AGC values, slots 3 to 5 the three
     * largest C/N0 values, and slot 6 the indoor ratio using alphas as the two weights. Unfilled
     * slots stay 0. Returns null below API 26.
     */
    public static double[] statistics(List<AmapGnssMeasurement> measurements, double[] alphas) {
        double[] stats = new double[7];

        List<Double> cn0List = new ArrayList<>();
        List<Double> agcList = new ArrayList<>();

        int skyCount = 0;
        int indoorCount = 0;
        int count = 0;

        if (HeaderConfig.getSystemVersionInt() < 26) {
            return null;
        }
        for (AmapGnssMeasurement measurement : measurements) {
            double agc = measurement.automaticGainControlLevelDb;
            if (agc == Double.MAX_VALUE) {
                continue;
            }

            cn0List.add(measurement.cn0DbHz);
            agcList.add(agc);

            double no = alphas[0] * measurement.cn0DbHz + agc + alphas[1];
            if (no >= 0) {
                skyCount++;
            } else {
                indoorCount++;
            }
        }

        Collections.sort(cn0List, Collections.reverseOrder());
        Collections.sort(agcList, Collections.reverseOrder());

        int size = cn0List.size();

        // The two lists are sorted separately, so stats[i] and stats[i + 3] may come from
        // different measurements.
        for (int i = 0; i < 3 && i < size; i++) {
            stats[i] = agcList.get(i);
            stats[i + 3] = cn0List.get(i);
        }

        count = indoorCount + skyCount;

        if (count != 0) {
            double longRatio = indoorCount * 1.0 / count;
            stats[6] = longRatio;
        }

        return stats;
    }
}

/*
 * Summarises a value-to-count histogram as total count, max, min, mean and requested percentiles.
 * Percentiles are either nearest-rank or linearly interpolated between neighbouring keys. Both
 * helpers walk the sorted keys once, accumulating counts, and return the percentiles followed by
 * the mean in one array. computePercentiles then rearranges that array into its fixed output list.
 */
package com.amap.location.gnss.algo.fence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PercentileCalculator {
    /**
     * percentileStr is a comma-separated list that must be in ascending order, because both
     * helpers stop scanning at the first unmet percentile.
     */
    public static List<Double> computePercentiles(TreeMap<Double, Long> histogram, String percentileStr, String method) {
        String[] percentileList = percentileStr.split(",");
        Double[] percentiles = new Double[percentileList.length];
        int idx = 0;
        for (String p : percentileList) {
            percentiles[idx] = Double.parseDouble(p);
            idx++;
        }
        boolean isExact = false;
        // Case-insensitive "exact" or "e" selects nearest-rank. Any other value, including null,
        // selects interpolation.
        if (method != null && (method.toLowerCase().equals("exact") || method.toLowerCase().equals("e"))) {
            isExact = true;
        }
        // The histogram must be non-empty, since firstKey and lastKey throw NoSuchElementException
        // on an empty TreeMap.
        Double max = histogram.lastKey() * 1.0;
        Double min = histogram.firstKey() * 1.0;
        Long totalCount = 0L;
        for (Map.Entry<Double, Long> entry : histogram.entrySet()) {
            totalCount += entry.getValue();
        }
        Double[] results;
        if (isExact) {
            results = exactPercentiles(histogram, percentiles);
        } else {
            results = interpolatedPercentiles(histogram, percentiles);
        }
        // The helpers put the mean right after the percentiles.
        Double mean = results[percentileList.length];
        List<Double> ret = new ArrayList<>();
        ret.add(totalCount.doubleValue());
        ret.add(max);
        ret.add(min);
        ret.add(mean);
        for (int i = 0; i < percentileList.length; i++)
            ret.add(results[i]);
        return ret;
    }


    /**
     * The first key whose cumulative count reaches p·total is returned. Example: {1:2, 4:1} with
     * total 3 gives p0.25 and p0.5 both 1 (cum 2 ≥ 0.75 and 1.5), p0.75 gives 4, and the mean is
     * 2. A percentile above 1 is never reached and stays NaN.
     */
    private static Double[] exactPercentiles(TreeMap<Double, Long> histogram, Double[] percentiles) {
        Double[] ret = new Double[percentiles.length + 1];
        for (int i = 0; i < percentiles.length; i++)
            ret[i] = Double.NaN;
        Double means = 0.0;
        Long totalCount = 0L;
        for (Map.Entry<Double, Long> entry : histogram.entrySet())
            totalCount += entry.getValue();
        int idx2 = 0;
        int cumCount = 0;
        for (Map.Entry<Double, Long> entry : histogram.entrySet()) {
            Double key = entry.getKey();
            Long count = entry.getValue();
            cumCount += count;
            means += key * (1.0 * count / totalCount);
            for (int i = idx2; i < percentiles.length; ++i) {
                if (cumCount >= percentiles[i] * totalCount) {
                    ret[i] = key;
                    idx2++;
                } else {
                    break;
                }
            }
        }
        ret[percentiles.length] = means;
        return ret;
    }


    /**
     * A percentile is reached once the cumulative count is at least p·total + 0.5, and the value
     * is then pulled back toward the previous key. Example: {1:2, 4:2} with p0.5 needs 2.5. At key
     * 4 cum is 4, gap is 1.5, and the result is 4 − 1.5/2·3 = 1.75.
     */
    private static Double[] interpolatedPercentiles(TreeMap<Double, Long> histogram, Double[] percentiles) {
        Double[] ret = new Double[percentiles.length + 1];
        for (int i = 0; i < percentiles.length; i++)
            ret[i] = Double.NaN;
        Double means = 0.0;
        Long totalCount = 0L;
        for (Map.Entry<Double, Long> entry : histogram.entrySet()) totalCount += entry.getValue();
        int idx = 0;
        Double prev = histogram.firstKey();
        double cumCount = 0;
        Double key;
        Long count;
        for (Map.Entry<Double, Long> entry : histogram.entrySet()) {
            key = entry.getKey();
            count = entry.getValue();
            cumCount += count;
            means += key * (1.0 * count / totalCount);
            for (int i = idx; i < percentiles.length; ++i) {
                if (cumCount >= percentiles[i] * totalCount + 0.5) {
                    double gap = cumCount - 0.5 - percentiles[i] * totalCount;
                    // On the first key, prev equals key, so there is nothing to interpolate from.
                    if (key.equals(prev))
                        ret[i] = key;
                    else
                        ret[i] = key - gap / (double) count * (key - prev);
                    idx++;
                } else {
                    break;
                }
            }
            prev = key;
        }
        // Percentiles never reached take the largest key instead of NaN.
        for (int i = idx; i < percentiles.length; ++i) {
            ret[i] = histogram.lastKey() * 1.0;
        }
        ret[percentiles.length] = means;
        return ret;
    }
}

/*
 * Turns the newest GNSS measurement event and a platform fix into a solved location with a speed
 * confidence. The location goes to the caller's callback only if it passes quality gates, and the
 * solve may also be reported for logging. GnssAlgoConfig.secondaryAlgo chooses the path: "spp"
 * runs two single-event solves, and any other value runs one batch solve over all events. Failure
 * paths return without a result, and exceptions are caught and logged rather than thrown.
 */
package com.amap.location.gnss.algo;

import com.amap.location.gnss.algo.core.AmapGnssMeasurementsEvent;
import com.amap.location.gnss.algo.core.GnssAlgoResult;
import com.amap.location.gnss.algo.core.GnssSolver;
import com.amap.location.gnss.report.GnssReportEncoder;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.CloudSdkUtils;

import java.util.List;

public class DriftReporter {

    public void reportDrift(GnssAlgoInput input) {

        // Measurement data is only read from API level 26 upward, so older systems skip the whole
        // report.
        if (HeaderConfig.getSystemVersionInt() < 26) {
            return;
        }

        try {
            List<AmapGnssMeasurementsEvent> events = input.getEvents();
            if (events == null) {
                return;
            }

            if (events.size() <= 0) {
                return;
            }

            // Only the most recent event is checked for measurements and a clock, even on the
            // batch path that later passes the whole list.
            AmapGnssMeasurementsEvent event = events.get(events.size() - 1);
            if (event == null) {
                return;
            }

            if (event.measurementList == null) {
                return;
            }

            if (event.clock == null) {
                return;
            }

            AmapLocation fix = input.getLocation();
            if (fix == null) {
                ALLog.i("gnssdrift", "gnss drift no gps");
                return;
            }

            // The request counter is bumped before solving, so it counts attempts, including those
            // that later return without a result.
            CloudSdkUtils.addCount("request_agnss_drift_count");
            long timestamp = AmapContext.getPlatformStatus().getCurrentTimeMillis();

            GnssAlgoResult result;
            // -10 stands for "no confidence"; the delivery gate below needs a value above zero, so
            // a sentinel is never delivered.
            double driftConfidence = -10f;

            if ("spp".equals(GnssAlgoConfig.secondaryAlgo)) {
                // Mode 1 yields the location that is used; mode 2 runs on the same inputs only to
                // read its speed accuracy as the confidence.
                result = GnssSolver.solveMode(0, timestamp, event, fix, null, false, 1, null);
                if (result == null) {
                    return;
                }
                // second solve only supplies the speed confidence
                GnssAlgoResult speedResult = GnssSolver.solveMode(0, timestamp, event, fix, null, false, 2, null);
                if (speedResult == null) {
                    return;
                }
                driftConfidence = speedResult.location != null
                        ? speedResult.location.getSpeedAccuracyMetersPerSecond() : -10f;
            } else {
                result = GnssSolver.solveBatch(timestamp, events, fix, null, false, true);
                if (result == null) {
                    return;
                }
                driftConfidence = result.location != null ? result.speedConfidence : -10f;

            }

            LocationCallback callback = input.getCallback();
            if (callback != null) {
                // Delivery needs a location, both status entries equal to 1, and positive speed
                // accuracy and confidence; for example, speed accuracy 0.4 m/s with confidence 0.6
                // passes, while confidence -10 fails.
                if (result.location != null && result.status[0] == 1 && result.status[1] == 1 && result
                        .location
                        .getSpeedAccuracyMetersPerSecond() > 0 && driftConfidence > 0) {
                    boolean tkfChecker = "tkf".equals(GnssAlgoConfig.secondaryAlgo);
                    // Under "tkf", a useType 0 result is withheld if speed accuracy exceeds 1.0
                    // m/s, fewer than 10 satellites were used, or speed in km/h (m/s times 3.6)
                    // exceeds 120; for example, 34 m/s is 122.4 km/h and is withheld.
                    if (tkfChecker && result.useType == 0 && (result.location
                            .getSpeedAccuracyMetersPerSecond() > 1.0 || result.satelliteCount < 10 || result
                            .location.getSpeed() * 3.6 > 120)) {
                        UpTunnel.addCount(100740);
                    } else {
                        result.location.putOptAttr("chipSpeedConfidence", driftConfidence);
                        result.location.putOptAttr("softGnssType", 2);
                        CloudSdkUtils.addCount("agnss_drift_count");
                        callback.onResult(-1, result.location);
                        UpTunnel.addCount(100738);
                    }
                } else {
                    UpTunnel.addCount(100739);
                }
            } else {
                UpTunnel.addCount(100739);
            }

            // A report goes out when the mode is nonzero or the status is retryable; raw events
            // are attached only for mode 2 or a retryable status, and otherwise null is passed so
            // only the result is sent.
            boolean retryable = GnssSolver.isRetryableStatus(result.status);
            int reportMode = GnssAlgoConfig.saveLogDelay;
            if (reportMode != 0 || retryable) {
                if (reportMode != 2 && !retryable) {
                    events = null;
                }
                GnssReportEncoder.reportFixDistance(timestamp, result, events, fix, input
                        .getRealtimeMillis(), input
                        .getBootMillis(), driftConfidence);
            }

        } catch (Exception e) {
            ALLog.e("gnssdrift", e);
        }
    }
}

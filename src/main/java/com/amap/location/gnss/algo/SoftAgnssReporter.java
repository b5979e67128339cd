/*
 * Runs the configured GNSS solver on incoming measurement batches at a throttled rate. It reports
 * the outcome, publishes the solver's RTK solution to a remote process, and delivers any resulting
 * location to the callback. Algorithm type 6 is used only after five consecutive runs whose newest
 * event had at least 10 good measurements; until then type 4 is used in its place. The last run
 * time, the stability streak and the last delivered location carry over between calls.
 */
package com.amap.location.gnss.algo;

import com.amap.location.gnss.algo.core.AmapGnssMeasurementsEvent;
import com.amap.location.gnss.algo.core.GnssAlgoResult;
import com.amap.location.gnss.algo.core.GnssSolver;
import com.amap.location.gnss.report.GnssReportEncoder;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapMergeSoftRgm;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.fusion.RemoteProcessHelper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.CloudSdkUtils;
import com.amap.location.support.util.IOUtils;

import java.util.List;

public class SoftAgnssReporter {

    /**
     * Refreshed from input.isSoftMode() on every call that gets past the empty-event checks.
     */
    private boolean softMode = false;
    private long lastRunMillis;
    private int stableCount = 0;
    private AmapLocation lastLocation;

    /**
     * Serializes the solver's static rtkSolution and sends it through the remote status listener
     * only when it is valid, has satellites and fits under the cross-process size limit; data that
     * is too large is logged instead.
     */
    private void reportMergedRgm() {
        if (RemoteProcessHelper.getStatusListener() == null) {
            return;
        }

        try {
            AmapMergeSoftRgm result = new AmapMergeSoftRgm(GnssSolver.rtkSolution);
            if (result.valid && result.satNum > 0) {
                byte[] data = IOUtils.objToBytes(result);
                if (data != null) {
                    if (data.length < IOUtils.MAX_CROSS_PROCESS_TRANSFER_SIZE) {
                        RemoteProcessHelper.getStatusListener().onDataReport("merge_soft_rgm", -1L, -1L, data);
                    } else {
                        ALLog.e("gnssalgo", "onDataReport transfer too much data, size:" + data.length);
                    }
                }
            }
        } catch (Exception e) {
            ALLog.e("gnssalgo", e);
        }
    }

    /**
     * Returns -1 when the API level is too low, the list or clock is null, or the clock lacks full
     * bias or bias; otherwise returns how many measurements pass the checks below.
     */
    private int countGoodMeasurements(List<AmapGnssMeasurement> measurementList, AmapGnssClock clock) {
        if (HeaderConfig.getSystemVersionInt() < 26) {
            return -1;
        }

        if (measurementList == null || clock == null) {
            return -1;
        }

        if (!clock.hasFullBiasNanos() || !clock.hasBiasNanos()) {
            return -1;
        }

        int count = 0;

        for (AmapGnssMeasurement measurement : measurementList) {

            // A measurement counts when state mask 8 or 0x80 is set, C/N0 exceeds 20 dB-Hz, and
            // its time uncertainty converted to distance is under 50 m; for example, 100 ns times
            // light speed is about 30 m and counts, while 200 ns is about 60 m and does not.
            if ((measurement.state & 8) > 0 || (measurement.state & 0x80) > 0) {
                if (measurement.cn0DbHz > 20) {
                    double uncertainty = measurement.receivedSvTimeUncertaintyNanos;
                    double error = 299792458 * uncertainty * 1e-9;
                    if (error < 50) {
                        count++;
                    }
                }
            }
        }

        return count;
    }

    private void updateStableCount(List<AmapGnssMeasurementsEvent> events) {
        AmapGnssMeasurementsEvent event = events.get(events.size() - 1);
        int count = countGoodMeasurements(event.measurementList, event.clock);
        // A -1 result also resets the streak, so an unusable event breaks it like a weak one.
        if (count >= 10) {
            stableCount += 1;
        } else {
            stableCount = 0;
        }
    }

    public void onGnssEvent(GnssAlgoInput input) {
        if (HeaderConfig.getSystemVersionInt() < 26) {
            return;
        }

        long timestamp = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        // Throttle: once a location has been delivered, calls within GnssAlgoConfig.maxDistance
        // milliseconds of the last run are dropped; before the first delivery every call runs.
        if (lastLocation != null && (timestamp - lastRunMillis) < GnssAlgoConfig.maxDistance) {
            return;
        }
        // Set before the try block, so a run that fails or returns early still starts a new
        // interval.
        lastRunMillis = timestamp;

        try {
            List<AmapGnssMeasurementsEvent> events = input.getEvents();

            if (events == null) {
                return;
            }

            if (events.size() <= 0) {
                return;
            }
            CloudSdkUtils.addCount("request_agnss_soft_count");

            AmapLocation fix = input.getLocation();
            AmapLocation lastFix = input.getLastFix();

            softMode = input.isSoftMode();

            GnssAlgoResult result;
            if (GnssAlgoConfig.algoType == 6) {
                updateStableCount(events);
                // The streak must reach 5; a streak of 4 still solves with type 4.
                if (stableCount >= 5) {
                    result = GnssSolver.solveByMode(GnssAlgoConfig.algoType, lastRunMillis, events, fix, lastFix, softMode);
                } else {
                    result = GnssSolver.solveByMode(4, lastRunMillis, events, fix, lastFix, softMode);
                }
            } else {
                result = GnssSolver.solveByMode(GnssAlgoConfig.algoType, lastRunMillis, events, fix, lastFix, softMode);
            }

            if (result == null) {
                return;
            }

            GnssSolver.reportCodeWithSource(result.status, softMode);

            boolean retryable = GnssSolver.isRetryableStatus(result.status);
            int reportMode = GnssAlgoConfig.saveLogLevel;
            // Same rule as the drift path but keyed on saveLogLevel; lastFix is attached only when
            // the result's referenceIndex is 1.
            if (reportMode != 0 || retryable) {
                if (reportMode != 2 && !retryable) {
                    events = null;
                }

                GnssReportEncoder.reportFix(timestamp, result, events, softMode, fix, input
                        .getRealtimeMillis(), input
                        .getBootMillis(), result.referenceIndex == 1 ? lastFix : null);
            }

            // Runs whether or not this solve produced a location.
            reportMergedRgm();

            if (result.location == null) {
                return;
            }

            GnssSolver.reportLinkCode(result.useType, softMode);

            LocationCallback callback = input.getCallback();
            if (callback != null) {
                CloudSdkUtils.addCount("agnss_soft_count");
                // For product id 8 only, the newest event's unix time and tick time are attached
                // to the location.
                if (HeaderConfig.getProductId() == 8) {
                    result.location.putOptAttr("eventUnixTime",
                            input.getEvents()
                                    .get(input.getEvents().size() - 1).unixTimeMillis);
                    result.location.putOptAttr("eventTickTime",
                            input.getEvents()
                                    .get(input.getEvents().size() - 1).tickTime);
                }
                result.location.putOptAttr("softGnssType", 1);
                callback.onResult(-1, result.location);
                // Set only when a callback received the location, so the throttle above starts
                // only after a real delivery.
                lastLocation = result.location;
            }
        } catch (Exception e) {
            ALLog.e("gnssalgo", e);
        }
    }
}

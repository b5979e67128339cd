/*
 * Runs one throttled software GNSS solve per call: it hands the input's events, satellites, clock
 * time, location and request time to GnssSolver.solveAgnss, reports the result's status codes and
 * maybe a snapshot, then tags the location and passes it to the input's callback. lastLocation and
 * lastRunTime are the only state kept between calls, and the 900 ms spacing applies only once a
 * location has reached a callback. Any exception in the solve path is logged and swallowed, so
 * callers never see it.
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
import com.amap.location.support.util.CloudSdkUtils;
import com.amap.location.support.util.TestCaseUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 3DMA软件定位处理
 */
public class Gnss3DmaProcessor {

    /**
     * Set only after a callback has received a location; while it is null every call runs
     * regardless of spacing.
     */
    private AmapLocation lastLocation;
    private long lastRunTime;

    public void process(GnssAlgoInput input) {
        TestCaseUtil.writeLog("3dma start");
        if (HeaderConfig.getProductId() == 8) {
            ALLog.d("gnss3dma", "gnssAlgo3DMA");
        }

        // 仅在系统版本 26 及以上运行
        if (HeaderConfig.getSystemVersionInt() < 26) {
            return;
        }

        long currentTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();

        /**
         * 已有结果且距离上次运行不足900ms时跳过
         */
        if (lastLocation != null
                && currentTime - lastRunTime < 900) {
            if (HeaderConfig.getProductId() == 8) {
                ALLog.d("gnss3dma", "return1");
            }
            return;
        }
        // Stamped before the events are checked, so even a run that finds no events delays the
        // next one; with a location held and a stamp of 1000, a call at 1800 (800 < 900) returns
        // early without restamping, while one at 1900 runs.
        lastRunTime = currentTime;

        try {
            List<AmapGnssMeasurementsEvent> gnssMeasurementsEvents = input.getEvents();
            if (gnssMeasurementsEvents == null || gnssMeasurementsEvents.size() <= 0) {
                if (HeaderConfig.getProductId() == 8) {
                    ALLog.d("gnss3dma", "return2");
                }
                return;
            }

            CloudSdkUtils.addCount("request_3dma_count");

            // lastRunTime equals currentTime here, so the solver receives this run's timestamp.
            GnssAlgoResult gnssAlgoResult = GnssSolver.solveAgnss(
                    lastRunTime, gnssMeasurementsEvents,
                    input.getSatellites(), input.getClockTime(), input.getLocation(), input.getRequestTime());
            if (gnssAlgoResult == null) {
                if (HeaderConfig.getProductId() == 8) {
                    ALLog.d("gnss3dma", "return3");
                }
                return;
            }

            GnssSolver.reportCode(gnssAlgoResult.status);
            if (HeaderConfig.getProductId() == 8) {
                ALLog.d("gnss3dma", "RtkErrorCode:" + Arrays.toString(gnssAlgoResult.status));
            }

            boolean isErrorStatus = GnssSolver.isErrorStatus(gnssAlgoResult.status);
            // A snapshot goes out whenever the log level is nonzero or the status is an error; its
            // last argument is true only for log level 2 or an error.
            if (GnssAlgoConfig.logLevel != 0 || isErrorStatus) {
                GnssReportEncoder.reportSnapshot(currentTime, gnssAlgoResult, input,
                        GnssAlgoConfig.logLevel == 2 || isErrorStatus);
            }

            if (gnssAlgoResult.location == null) {
                if (HeaderConfig.getProductId() == 8) {
                    ALLog.d("gnss3dma", "return4");
                }
                return;
            }

            LocationCallback localCallback = input.getCallback();
            if (localCallback != null) {
                CloudSdkUtils.addCount("3dma_soft_count");
                if (HeaderConfig.getProductId() == 8) {
                    // The events list was checked non-empty above, so taking its last element
                    // stays in range.
                    gnssAlgoResult.location.putOptAttr("eventUnixTime",
                            input.getEvents().get(input.getEvents().size() - 1).unixTimeMillis);
                    gnssAlgoResult.location.putOptAttr("eventTickTime",
                            input.getEvents().get(input.getEvents().size() - 1).tickTime);
                }

                gnssAlgoResult.location.putOptAttr("softGnssType", 3);

                TestCaseUtil.writeLog("3dma success");

                if (HeaderConfig.getProductId() == 8) {
                    ALLog.d("gnss3dma", "onGnssAlogComplete:" + gnssAlgoResult.location);
                }

                // lastLocation is set only after onResult returns; if the callback throws, the
                // catch below logs it and lastLocation keeps its previous value.
                localCallback.onResult(-1, gnssAlgoResult.location);
                lastLocation = gnssAlgoResult.location;
            } else {
                if (HeaderConfig.getProductId() == 8) {
                    ALLog.d("gnss3dma", "callback == null");
                }
            }
        } catch (Exception e) {
            ALLog.e("gnss3dma", e);
        }
    }

}

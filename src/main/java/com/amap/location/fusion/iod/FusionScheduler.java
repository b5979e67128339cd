/*
 * Sends a GNSS-loss diagnostic string once a minute through UpTunnel event 110133 and can request
 * a GNSS reset after leaving a tunnel or in certain scenes. start registers the satellite and NMEA
 * collectors on the handler's looper and posts reportTask, at once if the GNSS state is negative
 * and otherwise after 2 s. Each run of reportTask reads the satellite collector's latest snapshot,
 * builds a '#'-separated record and reposts itself while started is true. stop removes the pending
 * task and both listeners, and start and stop each act only once per state change.
 */
package com.amap.location.fusion.iod;

import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.fusion.RemoteProcessHelper;
import com.amap.location.support.gnssblockstate.GnssBlockState;
import com.amap.location.support.guard.LocationGuarder;
import com.amap.location.support.guard.LocationGuarderStatus;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapNmeaListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.gnss.Satellite;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public class FusionScheduler {
    /**
     * Delay between two reports, 60 s.
     */
    private static int reportIntervalMs = 60 * 1000;
    private AmapHandler handler;
    /**
     * Guards against registering the listeners twice and against reposting reportTask after stop.
     */
    private boolean started = false;
    private long startTime;
    /**
     * Reset to 0 on start and incremented once per report, so startTime_eventCount numbers each
     * record of one session.
     */
    private int eventCount;

    private static class SatelliteCollector implements AmapSatelliteStatusListener {
        /**
         * Set on each satellite callback; getSatelliteStats treats data older than 5000 ms as
         * absent.
         */
        private long lastUpdateTime = 0;
        private List<AmapSatellite> satellites;
        @Override
        public void onStarted() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onFirstFix(int ttffMs) {
        }

        @Override
        public void onSatelliteChanged(int satelliteCount, float effectCount, List<AmapSatellite> infos) {
            lastUpdateTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            satellites = infos;
        }

        // 0: fix flag (0 no recent data, -1 none used in fix, 1 some used in fix)
        // 1: visible count
        // 2: count with cn0 > 0
        // 3: count with cn0 > 20
        // 4: count used in fix
        public int[] getSatelliteStats() {
            int[] stats = new int[5];
            // Local copy of the reference, so a list swapped in by onSatelliteChanged during the
            // loop does not change the list being counted.
            List<AmapSatellite> satellitesShot = satellites;
            // Stale or missing data returns all zeros, which is why stats[0] == 0 means "no recent
            // data".
            if (AmapContext.getPlatformStatus().getCurrentTimeMillis() - lastUpdateTime >= 5000 || satellitesShot == null) {
                return stats;
            }
            try {
                // Set to -1 before counting, so a list with no satellite used in fix reports -1.
                // Example: satellites with cn0 25 (used), 10 and 0 give {1, 3, 2, 1, 1}.
                stats[0] = -1;
                for (Satellite s2 : satellitesShot) {
                    if (s2 != null) {
                        stats[1] = stats[1] + 1;
                        if (s2.getCn0() > 0.0f) {
                            stats[2] = stats[2] + 1;
                            // Nested inside the cn0 > 0 check, so every satellite counted in
                            // stats[3] is also counted in stats[2].
                            if (s2.getCn0() > 20.0f) {
                                stats[3] = stats[3] + 1;
                            }
                        }
                        if (s2.isUsedInFix()) {
                            stats[0] = 1;
                            stats[4] = stats[4] + 1;
                        }
                    }
                }
            } catch (Exception e) {
                ALLog.e("gnssloss", e);
            }
            return stats;
        }
    }

    /**
     * Groups GSV sentences into batches that share one timestamp. When a GSV sentence arrives with
     * a new timestamp, the pending batch becomes completedSentences and a new batch starts with
     * that sentence.
     */
    private static class NmeaCollector implements AmapNmeaListener {
        private long lastBatchTime = 0;
        private long lastTimestamp = 0;
        private List<String> completedSentences = new ArrayList<>();
        private List<String> pendingSentences = new ArrayList<>();
        private ReentrantReadWriteLock sentenceLock = new ReentrantReadWriteLock();

        @Override
        public void onNmeaReceived(long timestamp, String nmea) {
            if (nmea != null) {
                if (nmea.contains("GSV")) {
                    // A changed timestamp closes the previous batch; sentences with the same
                    // timestamp only extend the pending list.
                    if (timestamp != lastTimestamp) {
                        sentenceLock.readLock().lock();
                        try {
                            lastBatchTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
                            completedSentences.clear();
                            completedSentences.addAll(pendingSentences);
                        } finally {
                            sentenceLock.readLock().unlock();
                        }
                        pendingSentences.clear();
                    }
                    // Recorded after the batch switch, so the sentence added next is the first of
                    // the new batch.
                    lastTimestamp = timestamp;
                    pendingSentences.add(nmea);
                }
            }
        }
    }

    private NmeaCollector nmeaCollector = new NmeaCollector();
    private SatelliteCollector satelliteCollector = new SatelliteCollector();

    private Runnable reportTask = new Runnable() {
        // Link type seen by the previous report (0 before the first one). A change from 2 to
        // another type is treated as leaving a tunnel.
        private byte previousLinkType;
        // Time of the last reset request, used to space "iod 2" resets at least 300000 ms (5 min)
        // apart.
        private long lastResetTime;

        @Override
        public void run() {
            long nowTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            int stateCode = getGnssState();
            StringBuffer signalInfoText = new StringBuffer();
            StringBuffer reportInfoText = signalInfoText;
            // The record begins "v3#state#startTime_count#". For example, the first report of a
            // session with state 0 begins "v3#0#<startTime>_0#" because eventCount is read before
            // it is incremented.
            reportInfoText.append("v3").append("#");
            reportInfoText.append(stateCode).append("#");
            reportInfoText.append(startTime).append("_").append(eventCount++).append("#");
            // Negative states (GNSS off, no coarse permission, no GNSS request) send only the
            // header and skip the reset logic.
            if (stateCode >= 0) {
                int[] fixStats = satelliteCollector.getSatelliteStats();
                int fixState = classifyFixState(fixStats);
                reportInfoText.append(AmapContext.getSignalManager().getPhoneStat().getProcessImportance()).append(",");
                int scene = MessageCenter.getScene();
                reportInfoText.append(scene).append(",");
                reportInfoText.append(MessageCenter.onForeground() ? 1 : 0).append(",");
                reportInfoText.append(AmapContext.getSignalManager().getPhoneStat().isScreenOn() ? 1 : 0).append(",");
                reportInfoText.append(AmapContext.getSignalManager().getPhoneStat().isLocationOn() ? 1 : 0).append(",");
                String gpsGuarderInfo;
                LocationGuarderStatus status = LocationGuarder.getInstance().getGuarderStatus();
                if (status != null) {
                    gpsGuarderInfo = status.toSimpleString();
                } else {
                    gpsGuarderInfo = "0";
                }
                reportInfoText.append(gpsGuarderInfo).append(",");
                reportInfoText.append(fixState).append(",");
                reportInfoText.append(MessageCenter.getIod()).append(",");
                reportInfoText.append(MessageCenter.getIodConfidence()).append("#");
                // Takes a second snapshot, so these counts can differ from the one used for
                // fixState if satellite data changed in between. They are joined as, for example,
                // "1,3,2,1,1".
                reportInfoText.append(joinCounts(satelliteCollector.getSatelliteStats())).append("#");
                byte roadClass = -1;
                if (MessageCenter.getLastLocationMatch() != null) {
                    roadClass = MessageCenter.getLastLocationMatch().getRoadClass();
                }
                reportInfoText.append(roadClass).append("#");
                // Seconds since the main process was last active.
                reportInfoText.append((nowTime - MessageCenter.getMainProcessLastActiveTime()) / 1000).append("#");
                boolean net = LocationGuarder.getInstance().isOpenSpace();
                reportInfoText.append(net ? 1 : 0).append("#");
                reportInfoText.append(AmapContext.getPlatformStatus().getBatteryPropertyCapacity()).append("#");
                byte linkType = -1;
                if (MessageCenter.getLastLocationMatch() != null) {
                    linkType = MessageCenter.getLastLocationMatch().getLinkType();
                }
                reportInfoText.append(linkType).append("#");
                byte formWay = -1;
                if (MessageCenter.getLastLocationMatch() != null) {
                    formWay = MessageCenter.getLastLocationMatch().getFormWay();
                }
                reportInfoText.append(formWay).append("#");
                String match_tunnel = "-1";
                try {
                    // Link type 2 is treated as a tunnel here and in the reset logic below.
                    boolean matchTunnel = MessageCenter.getLastLocationMatch() != null && MessageCenter.getLastLocationMatch().getLinkType() == 2;
                    JSONObject obj = new JSONObject();
                    obj.put("matchTunnel", matchTunnel);
                    obj.put("networktrace", net);
                    obj.put("satelliteinfo", fixState);
                    obj.put("foreground", MessageCenter.onForeground());
                    obj.put("locationOn", AmapContext.getSignalManager().getPhoneStat().isLocationOn());
                    obj.put("permissionOn", AmapContext.getSignalManager().getPhoneStat().hasFineLocationPermission());
                    match_tunnel = obj.toString();
                } catch (Exception e2) {
                    ALLog.d(e2);
                }
                reportInfoText.append(match_tunnel).append("#");
                // Resets are considered only when the current link is not a tunnel and the scene
                // is 5, 6, 7 or 11.
                if (linkType != 2 && (scene == 5 || scene == 6 || scene == 7 || scene == 11)) {
                    try {
                        // Tunnel exit: the previous report was on link type 2. A reset happens
                        // only if cloud key engnssresetup is 1. engnssresetall = 1 broadcasts
                        // "gnssreset_all" instead of calling resetGnssRequest directly.
                        if (previousLinkType == 2) {
                            if (AmapCloudManager.getInstance().getCloud("engnssresetup", 0) == 1) {
                                if (AmapCloudManager.getInstance().getCloud("engnssresetall", 0) == 1) {
                                    RemoteProcessHelper.getStatusListener().onStatusChanged("gnssreset_all", 0L, 0L, null);
                                } else {
                                    AmapContext.getSignalManager().getGnss().resetGnssRequest();
                                }
                                lastResetTime = nowTime;
                                ALLog.s("gnssloss", "reset gps as come out from tunnel");
                            }
                        } else if (eventCount > 1 && (nowTime - lastResetTime > 300000 && AmapCloudManager.getInstance().getCloud("engnssresetcn", 0) == 1)) {
                            if (AmapCloudManager.getInstance().getCloud("engnssresetall", 0) == 1) {
                                RemoteProcessHelper.getStatusListener().onStatusChanged("gnssreset_all", 0L, 0L, null);
                            } else {
                                AmapContext.getSignalManager().getGnss().resetGnssRequest();
                            }
                            lastResetTime = nowTime;
                            ALLog.s("gnssloss", "reset gps as iod 2");
                        }
                    } catch (Exception exception) {
                        ALLog.d(exception);
                    }
                }
                // Updated only when state is non-negative, so tunnel-exit detection compares the
                // last two reports that reached this branch.
                previousLinkType = linkType;
            }
            // Sent for every state, including negative ones, which carry only the header.
            UpTunnel.reportEvent(110133, reportInfoText.toString().getBytes());
            // Stop clears started, so a run already in progress does not repost itself after stop.
            if (handler != null && started) {
                handler.postDelayed(reportTask, reportIntervalMs);
            }
        }
    };

    /**
     * Maps the stats from getSatelliteStats to a code: 0 means no recent data, 1 means some
     * satellite is used in fix, 2 none visible, 3 none with cn0 > 0, 4 fewer than three with cn0 >
     * 20, and 5 otherwise. Example: {-1, 8, 6, 2, 0} gives 4.
     */
    private int classifyFixState(int[] stats) {
        if (stats[0] == 0) {
            return 0;
        } else if (stats[0] == 1) {
            return 1;
        } else if (stats[1] == 0) {
            return 2;
        } else if (stats[2] == 0) {
            return 3;
        } else if (stats[3] < 3) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * Returns the first failing check: -1 GNSS disabled, -2 no coarse location permission, -3 no
     * active GNSS request. Otherwise it returns 10 plus the sub-block state when that is not -1,
     * and 0 when it is.
     */
    private int getGnssState() {
        int state = 0;
        if (!AmapContext.getSignalManager().getGnss().isGnssEnable()) {
            state = -1;
        } else if (!AmapContext.getSignalManager().getPhoneStat().hasCoarseLocationPermission()) {
            state = -2;
        } else if (!AmapContext.getSignalManager().getGnss().isOnGnssRequest()) {
            state = -3;
        } else if (GnssBlockState.getSubBlockState() != -1) {
            state = 10 + GnssBlockState.getSubBlockState();
        }
        return state;
    }

    /**
     * Comma-joins the values with no trailing comma; null or empty input gives an empty string.
     */
    private static String joinCounts(int[] values) {
        if (values != null && values.length > 0) {
            StringBuilder builder = new StringBuilder();
            int i = 0;
            while (i < values.length) {
                builder.append(values[i]);
                if (i < values.length - 1) {
                    builder.append(",");
                }
                i++;
            }
            return builder.toString();
        }
        return "";
    }

    public FusionScheduler(AmapLooper looper) {
        // reportTask and, through handler.getLooper() in start, both collectors' callbacks run on
        // this looper.
        handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
    }

    public void start() {
        if (!started) {
            startTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            eventCount = 0;
            AmapContext.getSignalManager().getGnss().registerSatelliteStatusCallback(satelliteCollector, handler.getLooper());
            AmapContext.getSignalManager().getGnss().addNmeaListener(nmeaCollector, handler.getLooper());
            int stateCode = getGnssState();
            // Removes any queued run first, so repeated starts leave only one report scheduled.
            handler.removeCallbacks(reportTask);
            // A negative state is reported at once; otherwise the first report waits 2 s so the
            // collectors can receive data.
            handler.postDelayed(reportTask, stateCode < 0 ? 0 : 2000);
            ALLog.i("gnssloss", "gnss gpsloss start: " + startTime);
        }
        started = true;
    }

    public void stop() {
        if (started) {
            handler.removeCallbacks(reportTask);
            AmapContext.getSignalManager().getGnss().unregisterSatelliteStatusCallback(satelliteCollector);
            AmapContext.getSignalManager().getGnss().removeNmeaListener(nmeaCollector);
            ALLog.i("gnssloss", "gnss gpsloss stop: " + startTime);
        }
        started = false;
    }
}

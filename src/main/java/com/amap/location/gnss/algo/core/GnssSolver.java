/*
 * Turns the latest GNSS measurement event into a location by converting it with GnssConverter and
 * handing it to a native solver. solveByMode moves through solver modes until one of them yields a
 * fix. All solver state is static and shared: the reference fix, the solution buffers, the last
 * request time and clock discontinuity count, the reset time and a counter of (-3,5) statuses.
 * solveBatch replays a list of events in mode 4 and skips those stamped at or before resetTime,
 * then moves resetTime forward so later batches don't reprocess them. The remaining static methods
 * turn status pairs into counter codes or classify them.
 */
package com.amap.location.gnss.algo.core;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.security.gnssrtk.GnssObservation;
import com.amap.location.support.security.gnssrtk.RtkSolM;
import com.amap.location.support.security.gnssrtk.SatObservation;
import com.amap.location.support.uptunnel.UpTunnel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class GnssSolver {
    /**
     * Native output buffer shared by every call; after a successful solve, solveMode reads
     * longitude from index 4 and latitude from index 5.
     */
    public static double[] solutionValues = new double[6];

    /**
     * Reference position for the native solver: latitude, longitude and altitude, plus speed and
     * bearing in radians when seeded; all zeros means no usable reference.
     */
    private static double[] referenceFix = new double[5];

    /**
     * Shared native solution; solveBatch reads isFilter from it, and solveMode stamps ticktime on
     * it after every attempt.
     */
    public static RtkSolM rtkSolution = new RtkSolM();
    /**
     * True after a batch whose solution reported isFilter >= 1; false after a reset or an
     * unfiltered batch.
     */
    private static boolean filterActive = false;
    /**
     * solveBatch only solves events whose unixTimeMillis is strictly greater than this value.
     */
    private static long resetTime = 0L;
    /**
     * Discontinuity count from the previous request; if the next event's count differs, reset()
     * runs.
     */
    private static int lastClockCount = -9999;
    /**
     * Request time of the previous solve; it is used both to reject a repeated request and to
     * reset after a gap of more than 3000.
     */
    private static long lastRequestTime = 0L;
    /**
     * Only ever incremented in this class. From 3 on, convert gets withinRetryLimit false, and
     * every further (-3,5) status resets state.
     */
    private static int convergeCount = 0;

    /**
     * Clears the request history as well; resetState(0) leaves resetTime at 1, so the next batch
     * solves any event stamped after that.
     */
    public static void reset() {
        lastClockCount = -9999;
        lastRequestTime = 0L;
        resetState(0L);
    }

    /**
     * Restarts the native solver and GnssConverter, and sets resetTime to time + 1 so solveBatch
     * treats events stamped up to that point as already handled.
     */
    private static void resetState(long time) {
        filterActive = false;
        resetTime = time + 1L;
        AmapContext.getNativeAbility().initState();
        GnssConverter.reset();
    }

    /**
     * Zeroes the shared buffers and the result status before a solve, so values left by an earlier
     * solve aren't read as this one's.
     */
    private static void clearResult(GnssAlgoResult result) {
        Arrays.fill(solutionValues, 0.0D);
        rtkSolution.clear();
        Arrays.fill(result.status, 0);
        result.useType = -1;
    }

    /**
     * Modes 0 to 4 use only the latest event, and modes 5 and 6 use the whole list. A fallback to
     * the next mode happens only when the previous result is non-null with no location, so a null
     * result ends the chain. For example, mode 4 tries 0, then 1, then 3 and 2 if allowLinkModes
     * is set. Any other mode returns an empty result.
     */
    public static GnssAlgoResult solveByMode(int mode, long requestTime, List<AmapGnssMeasurementsEvent> events, AmapLocation primaryLocation, AmapLocation secondaryLocation, boolean allowLinkModes) {
        GnssAlgoResult result = new GnssAlgoResult();
        AmapGnssMeasurementsEvent latest = latestEvent(events);
        switch (mode) {
            case 0:
                return solveMode(0, requestTime, latest, primaryLocation, secondaryLocation, allowLinkModes, 0, null);
            case 1:
                return solveMode(1, requestTime, latest, primaryLocation, secondaryLocation, allowLinkModes, 0, null);
            case 2:
                result = solveMode(0, requestTime, latest, primaryLocation, secondaryLocation, allowLinkModes, 0, null);
                return result != null && result.location == null?solveMode(1, requestTime, latest, primaryLocation, secondaryLocation, allowLinkModes, 0, null):result;
            case 3:
                result = solveMode(0, requestTime, latest, primaryLocation, secondaryLocation, allowLinkModes, 0, null);
                if(result != null && result.location == null) {
                    result = solveMode(1, requestTime, latest, primaryLocation, secondaryLocation, allowLinkModes, 0, null);
                    if(result != null && result.location == null && allowLinkModes) {
                        result = solveMode(3, requestTime, latest, primaryLocation, secondaryLocation, allowLinkModes, 0, null);
                    }
                }
                return result;
            case 4:
                result = solveMode(0, requestTime, latest, primaryLocation, secondaryLocation, allowLinkModes, 0, null);
                if(result != null && result.location == null) {
                    result = solveMode(1, requestTime, latest, primaryLocation, secondaryLocation, allowLinkModes, 0, null);
                    if(result != null && result.location == null && allowLinkModes) {
                        result = solveMode(3, requestTime, latest, primaryLocation, secondaryLocation, allowLinkModes, 0, null);
                        if(result != null && result.location == null) {
                            return solveMode(2, requestTime, latest, primaryLocation, secondaryLocation, allowLinkModes, 0, null);
                        }
                    }
                }
                return result;
            case 5:
                // Solves every new event in mode 4 through solveBatch without seeding the last
                // one.
                return solveBatch(requestTime, events, primaryLocation, secondaryLocation, allowLinkModes, false);
            case 6:
                // Follows the same chain as mode 4, with the batch solve in place of mode 0.
                result = solveBatch(requestTime, events, primaryLocation, secondaryLocation, allowLinkModes, false);
                if(result != null && result.location == null) {
                    result = solveMode(1, requestTime, latest, primaryLocation, secondaryLocation, allowLinkModes, 0, null);
                    if(result != null && result.location == null && allowLinkModes) {
                        result = solveMode(3, requestTime, latest, primaryLocation, secondaryLocation, allowLinkModes, 0, null);
                        if(result != null && result.location == null) {
                            return solveMode(2, requestTime, latest, primaryLocation, secondaryLocation, allowLinkModes, 0, null);
                        }
                    }
                }
                return result;
            default:
                return result;
        }
    }

    /**
     * Alternative solve through the native get3DMA1 call, which also takes satellite data and an
     * outside location with their times. It returns null for API below 26, a missing event, clock
     * or measurement list, or a repeated requestTime; the result's location is set only when the
     * native call returns 1.
     */
    public static GnssAlgoResult solveAgnss(long requestTime, List<AmapGnssMeasurementsEvent> events, List<AmapSatellite> satellites, long satelliteTime, AmapLocation location, long locationTime) {
        GnssAlgoResult result = new GnssAlgoResult();
        double[] nativeOutput = new double[9];
        AmapGnssMeasurementsEvent latest = latestEvent(events);
        if(HeaderConfig.getSystemVersionInt() >= 26 && latest != null && latest.measurementList != null && latest.clock != null) {
            if(requestTime == lastRequestTime) {
                if(HeaderConfig.getProductId() == 8) {
                    ALLog.d("gnssalgo_core", "return2");
                }

                return null;
            } else {
                // Same rule as solveMode: a gap above 3000 or a changed discontinuity count
                // restarts native and converter state before this event is used.
                if(requestTime - lastRequestTime > 3000L || lastClockCount != latest.clock.hardwareClockDiscontinuityCount) {
                    reset();
                }

                lastRequestTime = requestTime;
                lastClockCount = latest.clock.hardwareClockDiscontinuityCount;
                result.satelliteCount = latest.measurementList.size();
                // Slot 0 is 0 and slot 2 is 0, so countConstellations starts from 3; for example,
                // GPS plus BeiDou observations give 5.
                double[] solResults = new double[8];
                solResults[0] = 0.0D;
                solResults[1] = 15.0D;
                solResults[2] = 0.0D;
                solResults[3] = 7200.0D;
                solResults[4] = 0.0D;
                solResults[5] = 1.0D;
                solResults[6] = 0.0D;
                solResults[7] = 0.0D;
                clearResult(result);
                boolean withinRetryLimit = convergeCount < 3;
                GnssObservation observation = null;
                if((observation = GnssConverter.convert(latest.measurementList, latest.clock, requestTime, withinRetryLimit)) == null) {
                    result.status[0] = -3;
                    result.status[1] = 4;
                    if(HeaderConfig.getProductId() == 8) {
                        ALLog.d("gnssalgo_core", "return aGnssAlgoInfo1");
                    }

                    return result;
                }

                result.constellationCount = countConstellations(solResults, observation.satObservations);
                result.satNums = observation.satNums;
                // Fills result.status, and on a return of 1 fills nativeOutput with tick, GPS
                // time, longitude, latitude, altitude, accuracy, speed, bearing and speed
                // accuracy, in that order.
                int detectResult = AmapContext.getNativeAbility().get3DMA1(observation, latest.tickTime, satellites, satelliteTime, location, locationTime, result.status, nativeOutput);
                if(HeaderConfig.getProductId() == 8) {
                    ALLog.d("gnssalgo_core", "detect:" + detectResult);
                }

                // A (-3,5) status adds to convergeCount; from the third one on, state resets at
                // this event's wall-clock time and counter 100727 is bumped.
                if(result.status[0] == -3 && result.status[1] == 5) {
                    ++convergeCount;
                    if(convergeCount >= 3) {
                        resetState(latest.unixTimeMillis);
                        UpTunnel.addCount(100727);
                    }
                }

                if(detectResult != 1) {
                    if(HeaderConfig.getProductId() == 8) {
                        ALLog.d("gnssalgo_core", "return aGnssAlgoInfo2");
                    }

                    return result;
                } else {
                    rtkSolution.ticktime = (long)nativeOutput[0];
                    rtkSolution.gpstime = nativeOutput[1];
                    AmapLocation fix = new AmapLocation("agnss", 13, 0);
                    fix.setProvider("agnss");
                    fix.setLocationUtcTime((long)nativeOutput[1]);
                    // API 29 and up use the clock's elapsedRealtimeNanos; older levels scale the
                    // event's tick by 1 000 000 into that unit.
                    if(HeaderConfig.getSystemVersionInt() >= 29) {
                        fix.setLocationTickTime(latest.clock.elapsedRealtimeNanos);
                    } else {
                        fix.setLocationTickTime(latest.tickTime * 1000000L);
                    }

                    fix.setLongitude(nativeOutput[2]);
                    fix.setLatitude(nativeOutput[3]);
                    fix.setAltitude(nativeOutput[4]);
                    fix.setAccuracy((float)nativeOutput[5]);
                    fix.setSpeed((float)nativeOutput[6]);
                    fix.setBearing((float)nativeOutput[7]);
                    fix.setSpeedAccuracyMetersPerSecond((float)nativeOutput[8]);
                    fix.putOptAttr("satelliteCount", (byte)result.satelliteCount);
                    fix.setSubType(261);
                    fix.putOptAttr("satunms", result.satNums);
                    result.location = fix;
                    result.useType = rtkSolution.useType;
                    if(HeaderConfig.getProductId() == 8) {
                        ALLog.d("gnssalgo_core", "return aGnssAlgoInfo3");
                    }

                    return result;
                }
            }
        } else {
            if(HeaderConfig.getProductId() == 8) {
                ALLog.d("gnssalgo_core", "return1");
            }

            return null;
        }
    }

    /**
     * Solves one event in one mode. It checks for duplicates and resets, picks a reference fix,
     * builds the 8-slot settings array, converts the measurements and calls the native rtknchip
     * solver, and builds a location only when that call returns 1. With seedMode > 0,
     * primaryLocation must be non-null. overrides fills settings from index 1 on, so it can hold
     * at most 7 values.
     */
    public static GnssAlgoResult solveMode(int mode, long requestTime, AmapGnssMeasurementsEvent event, AmapLocation primaryLocation, AmapLocation secondaryLocation, boolean allowLinkModes, int seedMode, double[] overrides) {
        int satNums = 0;
        int solveStatus = -1;
        GnssObservation observation = null;
        int countConstellations;
        double bearing = 0.0D;
        double speed = 0.0D;
        double speedAccuracy = 0.0D;
        double radius;
        GnssAlgoResult result;
        if(HeaderConfig.getSystemVersionInt() >= 26 && event != null && event.measurementList != null && event.clock != null) {
            // Only mode 4 rejects a repeated requestTime, because solveByMode's fallbacks call the
            // other modes again with the same requestTime.
            if(requestTime == lastRequestTime && mode == 4) {
                return null;
            }

            if(requestTime - lastRequestTime > 3000L || lastClockCount != event.clock.hardwareClockDiscontinuityCount) {
                reset();
            }

            lastRequestTime = requestTime;
            lastClockCount = event.clock.hardwareClockDiscontinuityCount;

            result = new GnssAlgoResult(); // init result
            clearResult(result); // clear result
            result.satelliteCount = event.measurementList.size();
            // When the link has timed out, modes 2 and 3 record (-3,3) but go on; later steps may
            // overwrite this status.
            if((2 == mode) || (3 == mode)) {
                if (!LinkStatusTracker.getInstance().isLinkAlive(requestTime)) {
                    result.status[0] = -3;
                    result.status[1] = 3;
                }
            }
            selectReferenceFix(primaryLocation, secondaryLocation, result, requestTime); // select reference fix
            // Modes other than 0 and 4 need a reference; with no fix fresh within 600 000, the
            // reference stays all zero and the call ends with (-3,1) before any conversion.
            if(mode != 0 && 4 != mode && referenceFix[0] == 0.0D && referenceFix[1] == 0.0D && referenceFix[2] == 0.0D) {
                result.status[0] = -3;
                result.status[1] = 1;
                return result;
            }

            // Seeding runs after the reference check and replaces whatever selectReferenceFix
            // chose.
            if(seedMode > 0) {
                // seed the reference with the primary fix, including its motion
                Arrays.fill(referenceFix, 0.0D);
                referenceFix[0] = primaryLocation.getLatitude();
                referenceFix[1] = primaryLocation.getLongitude();
                referenceFix[2] = primaryLocation.getAltitude();
                referenceFix[3] = primaryLocation.getSpeed();
                referenceFix[4] = Math.toRadians(primaryLocation.getBearing());
            }

            // Slot 0 holds the mode, slot 1 is 15, slot 3 is 7200 (1800 for mode 1) and slot 5 is
            // 1. For modes 0 and 4, seedMode 2 sets slot 6 to 1, and seedMode 1 sets slot 6 to 2
            // and slot 7 to 1.
            double[] solutionArray = new double[8]; // init solution array
            solutionArray[0] = (double)mode;
            solutionArray[1] = 15.0D;
            solutionArray[2] = 0.0D;
            solutionArray[3] = 7200.0D;
            solutionArray[4] = 0.0D;
            solutionArray[5] = 1.0D;
            solutionArray[6] = 0.0D;
            solutionArray[7] = 0.0D;
            if(mode != 0 && 4 != mode) {
                if(1 == mode) {
                    solutionArray[3] = 1800.0D;
                }
            } else {
                solutionArray[5] = 1.0D;
                if(seedMode == 2) {
                    solutionArray[6] = 1.0D;
                } else if(seedMode == 1) {
                    solutionArray[6] = 2.0D;
                    solutionArray[7] = 1.0D;
                }
            }

            int index;
            // overrides[i] lands in slot i + 1, so overrides[1] changes slot 2, which
            // countConstellations reads.
            if(overrides != null) {
                for(index = 0; index < overrides.length; ++index) {
                    solutionArray[index + 1] = overrides[index];
                }
            }

            boolean withinRetryLimit = convergeCount < 3;
            if((observation = GnssConverter.convert(event.measurementList, event.clock, requestTime, withinRetryLimit)) == null) { // convert to GnssObservations
                result.status[0] = -3;
                result.status[1] = 4;
                return result;
            }

            countConstellations = countConstellations(solutionArray, observation.satObservations);
            result.constellationCount = countConstellations;
            satNums = observation.satNums;
            result.satNums = satNums;
            // Needs at least as many satellites as countConstellations returns, unless the mode is
            // 4 or the call is seeded. For example, mode 1 with GPS and Galileo needs 6; with 5
            // satellites it records (-4,5), skips the native call and leaves solveStatus at -1.
            if(satNums < countConstellations && 4 != mode && seedMode <= 0) {
                result.status[0] = -4;
                result.status[1] = 5;
            } else {
                // linkInfo is null after isLinkAlive has found the link timed out.
                result.linkStatus = LinkStatusTracker.getInstance().getLastStatus();
                solveStatus = AmapContext.getNativeAbility().rtknchip(observation, event.tickTime,
                        GnssSolver.referenceFix, GnssSolver.solutionValues, result.status,
                        solutionArray, GnssSolver.rtkSolution, LinkStatusTracker.getInstance().getLinkInfo());
            }

            // Stamped after every attempt, including failed or skipped ones.
            GnssSolver.rtkSolution.ticktime = event.tickTime;

            if(result.status[0] == -3 && result.status[1] == 5) {
                ++convergeCount;
                if(convergeCount >= 3) {
                    resetState(event.unixTimeMillis);
                    UpTunnel.addCount(100727);
                }
            }

            // Seeded solves report the solver's count of valid satellites instead of the
            // converter's.
            if(seedMode > 0) {
                result.satNums = rtkSolution.valid_sat_nums;
            }

            if(solveStatus == 1) {
                radius = GnssSolver.rtkSolution.radius;
                // Speed and bearing are taken only when status[1] is 1, otherwise the fix carries
                // zeros. The drift term dtr[4], times the speed of light, goes back to
                // GnssConverter as dopplerMean.
                if(result.status[1] == 1) { // velocity and clock drift from the solution
                    bearing = GnssSolver.rtkSolution.bearing;
                    speed = GnssSolver.rtkSolution.speed_plane;
                    speedAccuracy = GnssSolver.rtkSolution.speed_accuracy;
                    GnssConverter.dopplerMean = GnssSolver.rtkSolution.dtr[4] * 299792458.0D;
                    if(HeaderConfig.getProductId() == 8) {
                        ALLog.d("gnssalgo_core", "soft gnss provide mdfr:" + GnssConverter.dopplerMean);
                    }
                }

                AmapLocation fix = new AmapLocation("agnss", 13, 0);
                fix.setProvider("agnss");
                fix.setLocationUtcTime((long)GnssSolver.rtkSolution.gpstime);
                if(HeaderConfig.getSystemVersionInt() >= 29) {
                    fix.setLocationTickTime(event.clock.elapsedRealtimeNanos);
                } else {
                    fix.setLocationTickTime(event.tickTime * 1000000L);
                }

                fix.setLongitude(GnssSolver.solutionValues[4]);
                fix.setLatitude(GnssSolver.solutionValues[5]);
                fix.setAccuracy((float)radius);
                fix.setBearing((float)(bearing));
                fix.setSpeed((float)speed);
                fix.setSpeedAccuracyMetersPerSecond((float)speedAccuracy);
                fix.putOptAttr("satelliteCount", (byte)result.satelliteCount);
                // The mode is added to 256, so mode 1 gives 257.
                fix.setSubType(256 + mode);
                fix.putOptAttr("satunms", result.satNums);
                result.location = fix;
                result.useType = GnssSolver.rtkSolution.useType;
                result.speedConfidence = GnssSolver.rtkSolution.chipSpeedConfidence;
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * Solves each event after resetTime in mode 4, in list order, using the event's wall-clock
     * stamp as request time, and returns the last solved event's result, which may be null.
     * Skipped events carry lastTime forward. If nothing is solved, filter and reset state stay
     * unchanged and the empty result is returned. events must be non-null.
     */
    public static GnssAlgoResult solveBatch(long lastTime, List<AmapGnssMeasurementsEvent> events,
                                            AmapLocation primaryLocation, AmapLocation secondaryLocation, boolean allowLinkModes, boolean seedLast) {
        if(HeaderConfig.getSystemVersionInt() < 26) {
            return null;
        } else {
            GnssAlgoResult result = new GnssAlgoResult();
            Arrays.fill(referenceFix, 0.0D);
            boolean processed = false;
            int size = events.size();

            for(int index = 0; index < size; ++index) {
                AmapGnssMeasurementsEvent event = events.get(index);
                long eventTime = event.unixTimeMillis;
                if(eventTime > resetTime) {
                    processed = true;
                    // With seedLast, the final event is solved with seedMode 2, which seeds the
                    // reference from primaryLocation.
                    if(index + 1 >= size && seedLast) {
                        result = solveMode(4, eventTime, event, primaryLocation, secondaryLocation, allowLinkModes, 2, null);
                    } else {
                        result = solveMode(4, eventTime, event, primaryLocation, secondaryLocation, allowLinkModes, 0, null);
                    }
                } else {
                    // events up to the last reset keep the previous time
                    eventTime = lastTime;
                }
                lastTime = eventTime;
            }

            // A filtering solution keeps state and sets resetTime to the last time; for example,
            // events at 1000, 2000 and 3000 leave resetTime at 3000, so the next batch skips them.
            if(processed && GnssSolver.rtkSolution.isFilter >= 1) {
                filterActive = true;
                resetTime = lastTime;
            } else if(processed && GnssSolver.rtkSolution.isFilter < 1) {
                filterActive = false;
                // Without filtering, state is kept only while the final result is a (-3,5) under
                // the retry limit; any other outcome calls resetState, which sets resetTime to
                // lastTime + 1.
                if(result != null && result.status[0] == -3 && result.status[1] == 5 && convergeCount < 3) {
                    resetTime = lastTime;
                } else {
                    resetState(lastTime);
                }
            }

            return result;
        }
    }

    /**
     * Priority is primary within 20 000, then secondary within 20 000, then primary within 600
     * 000, then secondary within 600 000. If none qualifies, the reference stays all zero and
     * referenceIndex is -1.
     */
    private static void selectReferenceFix(AmapLocation primaryLocation, AmapLocation secondaryLocation, GnssAlgoResult result, long time) {
        int referenceIndex = -1;
        if(isFixFresh(primaryLocation, 20000L, time)) {
            referenceIndex = 0;
        } else if(isFixFresh(secondaryLocation, 20000L, time)) {
            referenceIndex = 1;
        } else if(isFixFresh(primaryLocation, 600000L, time)) {
            referenceIndex = 0;
        } else if(isFixFresh(secondaryLocation, 600000L, time)) {
            referenceIndex = 1;
        }

        Arrays.fill(referenceFix, 0.0D);
        if(referenceIndex == 0) {
            referenceFix[0] = primaryLocation.getLatitude();
            referenceFix[1] = primaryLocation.getLongitude();
            referenceFix[2] = primaryLocation.getAltitude();
        } else if(referenceIndex == 1) {
            referenceFix[0] = secondaryLocation.getLatitude();
            referenceFix[1] = secondaryLocation.getLongitude();
            referenceFix[2] = secondaryLocation.getAltitude();
        }

        result.referenceIndex = referenceIndex;
    }

    /**
     * Adds the number of distinct systems to a base count set by the mode: 3 for mode 0 (2 if slot
     * 2 is 1), 4 for mode 1 (3 if slot 2 is 1), 1 for mode 2, 2 for mode 3, and 3 otherwise.
     */
    private static int countConstellations(double[] solutionArray, ArrayList<SatObservation> satObservations) {
        int count = 3;
        if(solutionArray[0] == 0.0D) {
            if(solutionArray[2] == 1.0D) {
                count = 2;
            }
        } else if(solutionArray[0] == 1.0D) {
            count = 4;
            if(solutionArray[2] == 1.0D) {
                count = 3;
            }
        } else if(solutionArray[0] == 2.0D) {
            count = 1;
        } else if(solutionArray[0] == 3.0D) {
            count = 2;
        }

        HashSet systems = new HashSet();
        Iterator iterator = satObservations.iterator();

        while(iterator.hasNext()) {
            SatObservation observation = (SatObservation)iterator.next();
            // IDs containing G, J or S count as one system; because the substring tests run in
            // this order, an ID containing both G and R counts as G.
            if(!observation.satId.contains("G") && !observation.satId.contains("J") && !observation.satId.contains("S")) {
                if(observation.satId.contains("R")) {
                    systems.add("R");
                } else if(observation.satId.contains("E")) {
                    systems.add("E");
                } else if(observation.satId.contains("C")) {
                    systems.add("C");
                }
            } else {
                systems.add("G");
            }
        }

        count += systems.size();
        return count;
    }

    /**
     * A null location, or one at exactly 0,0, is not fresh; a UTC time later than time gives a
     * negative age, which counts as fresh.
     */
    private static boolean isFixFresh(AmapLocation location, long maxAge, long time) {
        return location == null?false:(location.getLatitude() == 0.0D && location.getLongitude() == 0.0D?false:time - location.getLocationUtcTime() <= maxAge);
    }

    private static AmapGnssMeasurementsEvent latestEvent(List<AmapGnssMeasurementsEvent> events) {
        // A null or empty list gives null, which solveMode and solveAgnss answer with a null
        // result.
        return events != null && events.size() != 0?events.get(events.size() - 1):null;
    }

    /**
     * The code is base + |status[0]| * 10 + |status[1]|; for example, (-3,5) from source gives
     * 100435. A second value of 10 or more spills into the tens digit.
     */
    public static void reportCodeWithSource(int[] status, boolean fromSource) {
        int base = fromSource?100400:100300;
        UpTunnel.addCount(base + Math.abs(status[0]) * 10 + Math.abs(status[1]));
    }

    public static void reportCode(int[] status) {
        // Same encoding with base 100900; (-4,5) gives 100945.
        UpTunnel.addCount(100900 + Math.abs(status[0]) * 10 + Math.abs(status[1]));
    }

    public static void reportLinkCode(int code, boolean fromSource) {
        // Adds code straight to the base; code 2 not from source gives 100527.
        int base = fromSource?100547:100525;
        UpTunnel.addCount(base + code);
    }

    public static boolean isRetryableStatus(int[] status) {
        // Exactly three pairs are retryable: (-2,1), (-3,2) and (-9,1).
        return status[0] == -2 && status[1] == 1?true:(status[0] == -3 && status[1] == 2?true:status[0] == -9 && status[1] == 1);
    }

    public static boolean isErrorStatus(int[] status) {
        // Any negative first value is an error, whatever the second value is.
        return status[0] < 0;
    }
}

package com.amap.location.gnss.algo.core;

import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;

import java.util.List;

/**
 * The outcome of one solve: GnssSolver fills it, the reporters and encoders read it.
 */
public class GnssAlgoResult {
    /** Status pair of the solve, also written by the native solver; [0] 1 is a good solve. */
    public int[] status = new int[2];
    /** Number of measurements in the solved event. */
    public int satelliteCount;
    /** Satellites the observation holds after conversion. */
    public int satNums;
    /** Unknowns of the solve: the mode's base count plus one per constellation. */
    public int constellationCount;
    /** Reference fix used: 0 primary, 1 secondary, -1 none. */
    public int referenceIndex = -1;
    public double speedConfidence;
    public String linkStatus;
    /**
     * Starts at -1, like referenceIndex, until a solve sets it.
     */
    public int useType = -1;
    public AmapLocation location;
    public int[] measurementIds;
    public List<AmapSatellite> satellites;
    /**
     * Empty rather than null before anything is written.
     */
    public String log = "";
}

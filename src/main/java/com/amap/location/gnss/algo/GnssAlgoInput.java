/*
 * Holds the inputs for one GNSS algorithm run as a plain mutable bean: the caller fills it through
 * setters and the processor reads events, satellites, clock time, location, request time and
 * callback from it. Many accessors are aliases, so several fields are reachable under two or more
 * names and the last write through any of them wins. Nothing is copied or synchronized; lists and
 * arrays are stored and returned as given.
 */
package com.amap.location.gnss.algo;

import com.amap.location.gnss.algo.fence.TimedFloatSample;
import com.amap.location.gnss.algo.core.AmapGnssMeasurementsEvent;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装GNSS算法的输入信息,包括定位结果,观测数据,卫星信息等
 */
public class GnssAlgoInput {

    private AmapLocation location;
    private AmapLocation fix;
    private long requestTime;
    private LocationCallback callback;
    /**
     * Each instance starts with its own two-element array; setThresholds and update(double[])
     * replace the reference, and getMotionInput returns the same array as getThresholds.
     */
    private double[] thresholds = new double[]{-0.75, 30};
    private int code;
    private String source;
    /**
     * Starts empty rather than null, so getSamples and getPowerSamples return null only after a
     * setter passes null.
     */
    private List<TimedFloatSample> samples = new ArrayList<>();
    /**
     * Null until set; the processor returns early when it is null or empty.
     */
    private List<AmapGnssMeasurementsEvent> events;
    private boolean flag;
    private long fixTime;

    private List<AmapSatellite> satellites;
    private long clockTime;

    private long elapsedTime;
    /** Md5 id of the 3DMA fence whose model is loaded. */
    private String modelId;

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * The three values are replaced together, so a later call drops the previous list and both
     * times; clockTime is what the processor passes to the solver.
     */
    public void setSatellites(List<AmapSatellite> satellites, long clockTime, long elapsedTime) {
        this.satellites = satellites;
        this.clockTime = clockTime;
        this.elapsedTime = elapsedTime;
    }

    public List<AmapSatellite> getSatellites() {
        return satellites;
    }

    public long getClockTime() {
        return clockTime;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public LocationCallback getCallback() {
        return callback;
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public double[] getThresholds() {
        return thresholds;
    }

    public void setThresholds(double[] thresholds) {
        this.thresholds = thresholds;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<TimedFloatSample> getSamples() {
        return samples;
    }

    public void setSamples(List<TimedFloatSample> samples) {
        this.samples = samples;
    }

    public List<AmapGnssMeasurementsEvent> getEvents() {
        return events;
    }

    public void setEvents(List<AmapGnssMeasurementsEvent> events) {
        this.events = events;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public AmapLocation getLocation() {
        return location;
    }

    public void setLocation(AmapLocation location) {
        this.location = location;
    }

    public AmapLocation getFix() {
        return fix;
    }

    public void setFix(AmapLocation fix) {
        this.fix = fix;
    }

    public long getFixTime() {
        return fixTime;
    }

    public void setFixTime(long fixTime) {
        this.fixTime = fixTime;
    }

    // The names below are the ones the manager, the reporters and the encoders use for the fields
    // above. The location's arrival tick goes to requestTime, not to elapsedTime, which holds the
    // satellites' wall time set with them.

    public void setMeasurements(List<AmapGnssMeasurementsEvent> events) {
        this.events = events;
    }

    public List<AmapGnssMeasurementsEvent> getMeasurementEvents() {
        return events;
    }

    public List<AmapGnssMeasurementsEvent> getMeasurementsEvents() {
        return events;
    }

    /**
     * Writes fixTime, which getFixTime, getLocationTime and getRealtimeMillis all return.
     */
    public void setLocationTime(long locationTime) {
        this.fixTime = locationTime;
    }

    public long getLocationTime() {
        return fixTime;
    }

    public long getRealtimeMillis() {
        return fixTime;
    }

    /**
     * For example, setSatellites(list, 5, 7) then setElapsedTime(9) leaves getElapsedTime at 7
     * while getRequestTime, getLocationTick, getBootMillis and getContextTime give 9, the value
     * the processor hands to the solver as request time.
     */
    public void setElapsedTime(long locationTick) {
        this.requestTime = locationTick;
    }

    public long getLocationTick() {
        return requestTime;
    }

    public long getBootMillis() {
        return requestTime;
    }

    public long getContextTime() {
        return requestTime;
    }

    /** The last network fix; the GNSS fix is set with setLocation. */
    public void setUtcLocation(AmapLocation utcLocation) {
        this.fix = utcLocation;
    }

    public AmapLocation getLastFix() {
        return fix;
    }

    public AmapLocation getRefLocation() {
        return fix;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    /**
     * Returns modelId, which only setModelId writes; null until then.
     */
    public String getCaseName() {
        return modelId;
    }

    /**
     * Shares flag with setFlag; isFlag and isSoftMode both read it, false by default.
     */
    public void setLowFrequency(boolean lowFrequency) {
        this.flag = lowFrequency;
    }

    public boolean isSoftMode() {
        return flag;
    }

    public void setCacheData(List<TimedFloatSample> samples) {
        this.samples = samples;
    }

    public List<TimedFloatSample> getPowerSamples() {
        return samples;
    }

    public double[] getMotionInput() {
        return thresholds;
    }

    public int getInputType() {
        return code;
    }

    public String getTag() {
        return source;
    }

    /**
     * Returns elapsedTime, the third argument of setSatellites, while getSatelliteTick returns
     * clockTime, the second.
     */
    public long getSatelliteTime() {
        return elapsedTime;
    }

    public long getSatelliteTick() {
        return clockTime;
    }

    public void setLocationCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Overloads are chosen by the argument's static type; a bare null literal matches both
     * update(double[]) and update(String) and does not compile without a cast.
     */
    public void update(double[] thresholds) {
        this.thresholds = thresholds;
    }

    public void update(int code) {
        this.code = code;
    }

    public void update(String source) {
        this.source = source;
    }
}

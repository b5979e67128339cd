package com.amap.location.gnss.algo;

import com.amap.location.gnss.algo.model.GnssSample;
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
     * Default pair handed out by getThresholds; setThresholds replaces the array reference, so
     * callers holding the old array keep the old values.
     */
    private double[] thresholds = new double[]{-0.75, 30};
    private int code;
    private String source;
    /**
     * Starts empty rather than null, but setSamples may store null.
     */
    private List<GnssSample> samples = new ArrayList<>();
    /**
     * Left null until setEvents is called; the processor treats null and empty the same and
     * returns early.
     */
    private List<AmapGnssMeasurementsEvent> events;
    private boolean flag;
    private long fixTime;

    private List<AmapSatellite> satellites;
    private long clockTime;

    private long elapsedTime;

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * Satellites and both timestamps are set together so the clock time passed to the solver
     * always matches this satellite list.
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

    /**
     * Returns the stored array itself, so writes into it change this input's thresholds.
     */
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

    public List<GnssSample> getSamples() {
        return samples;
    }

    public void setSamples(List<GnssSample> samples) {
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
}

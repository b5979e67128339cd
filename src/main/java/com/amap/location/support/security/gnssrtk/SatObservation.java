/*
 * Carries one satellite signal's measurement, built either from five core values or from eleven
 * values that add rate, accumulated range, frequency and uncertainty data, and prints every field
 * through toString. The isCT and isSmooth flags are set by neither constructor and stay 0 until a
 * caller assigns them.
 */
package com.amap.location.support.security.gnssrtk;

public class SatObservation {

    public String satId;
    public String obsCode;
    public double pseudorange;
    public double cn0DbHz;
    public double dopplerShift;

    public double pseudorangeRateMetersPerSecond;
    public double accumulatedDeltaRangeMeters;
    public double freq;

    public int accumulatedDeltaRangeState;

    public double pseudorangeRateUncertaintyMetersPerSecond;
    public long receivedSvTimeUncertaintyNanos;

    public int isCT;
    public int isSmooth;

    /**
     * Short form: the six rate, range, frequency and uncertainty fields stay at 0 because Java
     * zero-fills them.
     */
    public SatObservation(String satId,String obsCode,double pseudorange,double cn0DbHz,double dopplerShift)
    {
        this.satId = satId;
        this.obsCode = obsCode;
        this.pseudorange = pseudorange;
        this.cn0DbHz = cn0DbHz;
        this.dopplerShift = dopplerShift;
    }
    /**
     * Long form sets all eleven constructor fields; only isCT and isSmooth are left at 0.
     */
    public SatObservation(String satId,String obsCode,double pseudorange,double cn0DbHz,double dopplerShift
            ,double pseudorangeRateMetersPerSecond,double accumulatedDeltaRangeMeters,double freq
            ,int accumulatedDeltaRangeState,double pseudorangeRateUncertaintyMetersPerSecond,long receivedSvTimeUncertaintyNanos)
    {
        this.satId = satId;
        this.obsCode = obsCode;
        this.pseudorange = pseudorange;
        this.cn0DbHz = cn0DbHz;
        this.dopplerShift = dopplerShift;
        this.pseudorangeRateMetersPerSecond = pseudorangeRateMetersPerSecond;
        this.accumulatedDeltaRangeMeters = accumulatedDeltaRangeMeters;
        this.freq = freq;
        this.accumulatedDeltaRangeState = accumulatedDeltaRangeState;
        this.pseudorangeRateUncertaintyMetersPerSecond = pseudorangeRateUncertaintyMetersPerSecond;
        this.receivedSvTimeUncertaintyNanos = receivedSvTimeUncertaintyNanos;
    }

    /**
     * Lists all thirteen fields in declaration order; for example new
     * SatObservation("s1","c1",2.0e7,40,-100) prints
     * "[satId:s1,obsCode:c1,pseudorange:2.0E7,cn0DbHz:40.0,dopplerShift:-100.0,..." and ends with
     * "isSmooth:0]", since Double.toString switches to E notation from 10^7 upward.
     */
    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        // A null satId or obsCode is printed as the text null rather than throwing.
        builder.append("[satId:").append(satId).append(",");
        builder.append("obsCode:").append(obsCode).append(",");
        builder.append("pseudorange:").append(pseudorange).append(",");
        builder.append("cn0DbHz:").append(cn0DbHz).append(",");
        builder.append("dopplerShift:").append(dopplerShift).append(",");
        builder.append("pseudorangeRateMetersPerSecond:").append(pseudorangeRateMetersPerSecond).append(",");
        builder.append("accumulatedDeltaRangeMeters:").append(accumulatedDeltaRangeMeters).append(",");
        builder.append("freq:").append(freq).append(",");
        builder.append("accumulatedDeltaRangeState:").append(accumulatedDeltaRangeState).append(",");
        builder.append("pseudorangeRateUncertaintyMetersPerSecond:").append(pseudorangeRateUncertaintyMetersPerSecond).append(",");
        builder.append("receivedSvTimeUncertaintyNanos:").append(receivedSvTimeUncertaintyNanos).append(",");
        builder.append("isCT:").append(isCT).append(",");
        builder.append("isSmooth:").append(isSmooth).append("]");

        return builder.toString();

    }
}

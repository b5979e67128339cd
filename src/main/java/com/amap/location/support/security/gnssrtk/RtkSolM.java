/*
 * Mutable result holder filled through rtknchip: times, per-satellite SatSol entries, satellite
 * counts, DOP, covariance, speed, position and extra fields, all reset together by clear() so one
 * instance can be reused.
 */
package com.amap.location.support.security.gnssrtk;

import java.util.ArrayList;

public class RtkSolM {

    public long ticktime;
    public double gpstime;

    public ArrayList<SatSol> satSols = new ArrayList<>();

    public int valid_sat_nums;

    public int total_sat_nums;

    //0 1 2为 GDOP PDOP TDOP 3为备用
    public double[] dop = new double[4];
    public double[] cov = new double[3];
    public double[] speed = new double[6];
    //通用位置
    public double[] pos = new double[6];
    public double[] dtr = new double[6];

    public int isFilter;

    public double[] oneStepPos = new double[3];

    //附加位置信息
    public double radius;
    public double bearing;

    public double speed_plane;

    public double speed_accuracy;
    public int useType;

    public double resp_spp2;

    public double resp_ct3;

    public double chipSpeedConfidence;

    /**
     * Resets to sentinels rather than Java defaults: both times and useType go to -1 and
     * chipSpeedConfidence to -10, whereas a new instance holds 0 in each, so a cleared object and
     * a fresh one differ.
     */
    public void clear()
    {
        gpstime=-1;
        ticktime = -1;
        satSols.clear();
        valid_sat_nums = 0;
        total_sat_nums = 0;
        // Arrays are replaced, not zeroed in place, so an array reference taken before clear()
        // keeps its old values.
        dop = new double[4];
        cov = new double[3];
        speed = new double[6];
        pos = new double[6];
        dtr = new double[6];
        isFilter = 0;
        oneStepPos = new double[3];
        radius = 0;
        bearing = 0;
        speed_plane = 0;
        speed_accuracy = 0;
        useType = -1;
        resp_spp2 = 0;
        resp_ct3 = 0;
        chipSpeedConfidence = -10;

    }
}

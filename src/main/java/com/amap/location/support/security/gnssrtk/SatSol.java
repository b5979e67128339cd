/*
 * Per-satellite record with no methods: every array is allocated when the object is created, so
 * each is non-null from the start and has a fixed length of 2, 3 or 6.
 */
package com.amap.location.support.security.gnssrtk;

public class SatSol {
    public String satId;
    public int sys;

    //   0 1 2  对应L1载波 L12双差载波 L12双差伪距
    //   在SPP解算中，存放3中频率对应的残差
    public double[] resp = new double[3];
    //0 1 2  对应L1载波 L12双差载波 L12双差伪距
    public int[] dopplervsat = new int[3];
    //0 1 2  对应L1载波 L12双差载波 L12双差伪距
    public double[] dopplerresp = new double[3];
    //高度角和方位角
    public double elevation;
    public double azimuth;

    //卫星轨道与钟差
    public double[] rs = new double[6];
    public double[] dts = new double[2];
    public int svh;
    //卫星是否可用
    public int[] vsat = new int[3];
    //伪距方差和方差
    public double vare;
    public double[] var = new double[3];
    public double vmeas;
    public double[] dvion = new double[2];
    public double[] dvtrp = new double[2];

    public double vare_ura;

    //原始观测量
    public double[] cn0DbHz = new double[3];
    public double[] pseudorangeRateUncertaintyMetersPerSecond = new double[3];
    public long[] receivedSvTimeUncertaintyNanos = new long[3];
    public double[] pseudorange = new double[3];
    public double[] pseudorangeRateMetersPerSecond = new double[3];
    public double[] freq = new double[3];

    public int kalmanvsat;

    public double delta_toe;

    /**
     * isCT, isSmooth and isRebuild keep one int per slot, matching the three-slot arrays above.
     */
    public int[] isCT = new int[3];

    public int[] isSmooth = new int[3];

    public int[] isRebuild = new int[3];


}

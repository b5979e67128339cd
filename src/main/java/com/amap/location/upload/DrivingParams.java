package com.amap.location.upload;

/**
 * Driving parameters from cloud module "c": the peak-time windows ("peaktime") and "drt".
 */
public class DrivingParams {
    /**
     * Empty until setPeakTime is called, and drt is 0 until setDrt.
     */
    private static String peakTime = "";
    private static int drt;

    public static void setPeakTime(String peakTime) {
        DrivingParams.peakTime = peakTime;
    }

    public static void setDrt(int drt) {
        DrivingParams.drt = drt;
    }
}

/*
 * Holds one mutable static start timestamp, which stays 0 until some code assigns it.
 */
package com.amap.location.signal;

public class SignalConstants {
    public static long startTime = 0;
}

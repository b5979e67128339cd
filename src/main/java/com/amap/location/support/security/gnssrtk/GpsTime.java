/*
 * Pairs a long time with a double sec; toString renders time 5 and sec 0.5 as "[time:5,sec:0.5]".
 */
package com.amap.location.support.security.gnssrtk;

public class GpsTime {
    public long time;
    public double sec;


    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        builder.append("[time:").append(time).append(",");
        builder.append("sec:").append(sec).append("]");

        return builder.toString();
    }
}

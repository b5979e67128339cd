/*
 * Plain public fields copied from a sensor's description, with no behaviour of their own; being
 * Serializable, a copy can be written out and read back as a whole.
 */
package com.amap.location.support.bean.sensor;

import java.io.Serializable;

/**
 * What the library keeps of an android.hardware.Sensor.
 */
public class AmapSensor implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String vendor;
    public int type;
    public String stringType;
    public int fifoMaxEventCount;
    public int fifoReservedEventCount;
    public int id;
    public int maxDelay;
    public int minDelay;
    public float power;
    public int version;
    public float maxRange;
    public float resolution;
}

/*
 * Receives sensor samples, with one method for each kind of sensor. Every call carries a timestamp
 * and an accuracy level; the three-axis methods also pass x, y and z together with bx, by and bz.
 */
package com.amap.location.support.signal.sensor;

public interface ISensorListener {
    void onSetAccelerometer(long timestmap, int accuracy, float x, float y, float z, float bx, float by, float bz);

    void onSetGyroscope(long timestmap, int accuracy, float x, float y, float z, float bx, float by, float bz);

    /**SDK内置部分使用的磁力计数据，请注意此方法提供的数据是经过乘以65536后的结果，以便使用long类型潜在传递的时间戳*/
    void onSetMagnetic(long timestmap, int accuracy, float x, float y, float z, float bx, float by, float bz);

    void onSetOrientation(long timestmap, int accuracy, float azimuth, float pitch, float roll);

    void onSetHeading(long timestmap, int accuracy, float heading);

    void onSetPressure(long timestmap, int accuracy, float pressure);

    void onSetTemperature(long timestmap, int accuracy, float temperature);
}

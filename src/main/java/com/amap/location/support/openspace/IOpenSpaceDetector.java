/*
 * Contract for detectors that judge from a stream of locations whether the device is in open
 * space.
 */
package com.amap.location.support.openspace;

import com.amap.location.support.bean.location.AmapLocation;

/**
 * 开阔地判断接口
 */
public interface IOpenSpaceDetector {

    void updateStatus(AmapLocation loc);

    void reset();

    boolean isOpenSpace();

    void setDebugLogger(StringBuffer logger);
}

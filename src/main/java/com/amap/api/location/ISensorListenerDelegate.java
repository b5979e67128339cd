package com.amap.api.location;

import com.amap.location.support.signal.sensor.ISensorListener;

/** A client's sensor listener: the library's sensor callbacks. */
public interface ISensorListenerDelegate extends ISensorListener {
}

/*
 * Lifecycle contract: start with JSON parameters, then stop.
 */
package com.amap.location.support.icecream;

import org.json.JSONObject;

public interface IIcecream {
    void start(JSONObject params);
    void stop();
}

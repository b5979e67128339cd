/*
 * Callback for each non-empty parameter string the host sends.
 */
package com.amap.location.support.icecream;

public interface IcecreamParamListener {
    void onParamChanged(String params);
}

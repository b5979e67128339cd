/*
 * Receives solved locations; both reporters in this package pass type -1.
 */
package com.amap.location.gnss.algo;

import com.amap.location.support.bean.location.AmapLocation;

public interface LocationCallback {
    void onResult(int type, AmapLocation location);
}

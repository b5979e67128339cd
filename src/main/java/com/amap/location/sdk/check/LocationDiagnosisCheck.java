/*
 * Scores a location as suspect when it carries a positive diagnosis type. The start and stop hooks
 * are empty because the check reads only the location passed to discern.
 */
package com.amap.location.sdk.check;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.DiscernModule;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.type.location.Location;

public class LocationDiagnosisCheck extends DiscernModule {

    public LocationDiagnosisCheck(AmapLooper looper, int type, int priority) {
        super(looper, type, priority);
    }

    @Override
    public void startDiscern() {
    }

    @Override
    public void stopDiscern() {
    }

    @Override
    public VALocationResult discern(Location location) {
        VALocationResult result = new VALocationResult();
        // 有效的diagnosistype，判定为不可信
        if (location.getDiagnosisType() > 0) {
            // Zero or negative diagnosis types leave the new result unscored.
            fillResult(result, 100, "");
        }
        return result;
    }
}

/*
 * Compares the platform's last cached network-provider fix with that provider's name, and passes a
 * score of 100 to fillResult when they disagree. The module holds no state and does no start or
 * stop work. Without fine location permission it returns early, with only a message set.
 */
package com.amap.location.sdk.check;

import android.Manifest;
import android.annotation.SuppressLint;
import android.location.LocationManager;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.DiscernModule;
import com.amap.location.signal.impl.helper.PermissionChecker;
import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

/**
 * NLP的权限检测
 */
public class NlpPermissionCheck extends DiscernModule {

    public NlpPermissionCheck(AmapLooper looper, int type, int priority) {
        super(looper, type, priority);
    }

    @Override
    public void startDiscern() {
    }

    @Override
    public void stopDiscern() {
    }

    @Override
    @SuppressLint("MissingPermission")
    public VALocationResult discern(Location location) {
        VALocationResult result = new VALocationResult();
        // 没有精确定位权限时，直接返回
        if (!PermissionChecker.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            result.msg = "va: no loc permission";
            return result;
        }

        try {
            // The lookup asks explicitly for NETWORK_PROVIDER, so a returned fix is expected to
            // name that same provider.
            android.location.Location loc = SystemServices.getLocationManager()
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // A null fix, for example when no network fix is cached yet, leaves the result
            // unscored. Only a non-null fix with a different provider name triggers the score.
            if (loc != null && !loc.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                fillResult(result, 100, "");
            }
        } catch (Exception e) {
            // Any failure of the lookup is reported with an "nlp:" prefix under the same report id
            // that WifiDistanceCheck uses, then swallowed, so discern still returns the unscored
            // result.
            UpTunnel.reportBlockData(102143, ("nlp:" + e.getMessage()).getBytes());
        }
        return result;
    }
}

/*
 * Flags the environment when the package manager has no application named
 * DiscernConfig.packageName.
 */
package com.amap.location.sdk.discern.checks;

import android.content.pm.PackageManager;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.DiscernConfig;
import com.amap.location.sdk.discern.DiscernModule;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.type.location.Location;

public class SelfDiscern extends DiscernModule {
    public SelfDiscern(AmapLooper looper, int code, int discernType) {
        super(looper, code, discernType);
    }

    @Override
    public void startDiscern() {

    }

    @Override
    public void stopDiscern() {

    }

    /**
     * The lookup's return value is discarded; only whether it throws matters.
     * NameNotFoundException is the only hit, giving confidence 100 and "no self". Any other
     * exception is reported but leaves the result unfilled.
     */
    @Override
    public VALocationResult discern(Location location) {
        VALocationResult result = new VALocationResult();

        try {
            SystemServices.getPackageManager2().getApplicationInfo(DiscernConfig.packageName,
                PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            fillResult(result, 100, "no self");
            UpTunnel.reportBlockData(102143,
                ("getApplicationInfo:" + e.getMessage()).getBytes());
        } catch (Exception e) {
            UpTunnel.reportBlockData(102143,
                ("SelfDiscern:" + e.getMessage()).getBytes());
        }
        return result;
    }
}

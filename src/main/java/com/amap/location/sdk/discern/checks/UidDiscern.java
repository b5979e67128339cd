/*
 * Compares the uid from ShellUtils.getUid with the uid the package manager records for
 * DiscernConfig.packageName and flags a mismatch.
 */
package com.amap.location.sdk.discern.checks;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.DiscernConfig;
import com.amap.location.sdk.discern.DiscernModule;
import com.amap.location.sdk.process.ShellUtils;
import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

public class UidDiscern extends DiscernModule {
    public UidDiscern(AmapLooper looper, int code, int discernType) {
        super(looper, code, discernType);
    }

    @Override
    public void startDiscern() {

    }

    @Override
    public void stopDiscern() {

    }

    /**
     * If the package cannot be found, the failure is reported and an unfilled result is returned,
     * since there is no uid to compare. Otherwise any difference, such as 10123 against 10087,
     * fills the result with confidence 100 and no message. Other exceptions are reported and leave
     * the result as it was.
     */
    @Override
    public VALocationResult discern(Location location) {
        VALocationResult result = new VALocationResult();

        try {
            ApplicationInfo ainfo = null;
            try {
                ainfo = SystemServices.getPackageManager2().getApplicationInfo(
                    DiscernConfig.packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (PackageManager.NameNotFoundException e) {
                UpTunnel.reportBlockData(102143,
                    ("getApplicationInfo:" + e.getMessage()).getBytes());
            }
            if (ainfo == null) {
                return result;
            }

            int uid = ShellUtils.getUid();
            if (uid != ainfo.uid) {
                fillResult(result, 100, "");
            }
        } catch (Exception e) {
            UpTunnel.reportBlockData(102143,
                ("uid:" + e.getMessage()).getBytes());
        }
        return result;
    }
}

/*
 * Flags the environment when ShellUtils lists a process name that does not contain
 * DiscernConfig.packageName.
 */
package com.amap.location.sdk.discern.checks;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.DiscernConfig;
import com.amap.location.sdk.discern.DiscernModule;
import com.amap.location.sdk.process.ShellUtils;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

import java.util.List;

public class UidPkgDiscern extends DiscernModule {
    public UidPkgDiscern(AmapLooper looper, int code, int discernType) {
        super(looper, code, discernType);
    }

    @Override
    public void startDiscern() {

    }

    @Override
    public void stopDiscern() {

    }

    /**
     * A null list yields an unfilled result. Each non-matching name refills the result, so the
     * message ends up as the last such name in list order. Any name containing the package string
     * as a substring, with or without a suffix, passes. Exceptions are reported.
     */
    @Override
    public VALocationResult discern(Location location) {
        VALocationResult result = new VALocationResult();

        try {
            List<String> uidAppPkgs = ShellUtils.getAppProcessNames();
            if (uidAppPkgs == null) {
                return result;
            }
            for (String str : uidAppPkgs) {
                if (!str.contains(DiscernConfig.packageName)) {
                    fillResult(result, 100, str);
                }
            }
        } catch (Exception e) {
            UpTunnel.reportBlockData(102143,
                ("UidPkg:" + e.getMessage()).getBytes());
        }
        return result;
    }
}

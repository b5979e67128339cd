/*
 * Flags the device when any package named in DiscernConfig.apps is installed, and reports the
 * first matching name as the message.
 */
package com.amap.location.sdk.discern.checks;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.DiscernConfig;
import com.amap.location.sdk.discern.DiscernModule;
import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

import java.util.List;

public class AppInstalledDiscern extends DiscernModule {
    public AppInstalledDiscern(AmapLooper looper, int code, int discernType) {
        super(looper, code, discernType);
    }

    @Override
    public void startDiscern() {

    }

    @Override
    public void stopDiscern() {

    }

    /**
     * With no configured names, the result keeps its default code and carries "no pkg". Otherwise
     * it walks installed packages in the order the package manager returns them and compares each
     * one exactly against every configured name. The first match fills the result with confidence
     * 100. Errors are logged and reported, and the result built so far is returned.
     */
    @Override
    public VALocationResult discern(Location location) {
        VALocationResult result = new VALocationResult();

        try {
            String[] apps = DiscernConfig.apps;
            if (apps == null || apps.length == 0) {
                result.msg = "no pkg";
                return result;
            }

            // Only packageName is read from each returned entry.
            List<PackageInfo> packageInfos = SystemServices.getPackageManager2()
                .getInstalledPackages(PackageManager.GET_META_DATA);
            for (PackageInfo packageInfo : packageInfos) {
                for (String name : DiscernConfig.apps) {
                    if (packageInfo.packageName.equals(name)) {
                        result.code = code;
                        result.discernType = discernType;
                        result.confidence = 100;
                        result.msg = name;
                        return result;
                    }
                }

            }
        } catch (Exception e) {
            ALLog.d(e);
            UpTunnel.reportBlockData(102143,
                ("app:" + e.getMessage()).getBytes());
        }
        return result;
    }
}

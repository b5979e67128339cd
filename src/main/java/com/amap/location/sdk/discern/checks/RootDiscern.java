/*
 * Flags the device as rooted when any of a fixed set of file paths exists or the build tags
 * include "test-keys".
 */
package com.amap.location.sdk.discern.checks;

import android.os.Build;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.DiscernModule;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

import java.io.File;

public class RootDiscern extends DiscernModule {
    /**
     * Absolute paths checked for existence, built once per instance.
     */
    private final String[] suPaths;

    public RootDiscern(AmapLooper looper, int code, int discernType) {
        super(looper, code, discernType);
        suPaths = new String[]{"/su",
            "/su/bin/su",
            "/sbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/system/xbin/su",
            "/system/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/system/bin/cufsdosck",
            "/system/xbin/cufsdosck",
            "/system/bin/cufsmgr",
            "/system/xbin/cufsmgr",
            "/system/bin/cufaevdd",
            "/system/xbin/cufaevdd",
            "/system/bin/conbb",
            "/system/xbin/conbb"};
    }

    @Override
    public void startDiscern() {

    }

    @Override
    public void stopDiscern() {

    }

    /**
     * A hit gets confidence 100 and an empty message; a thrown exception is reported and leaves
     * the result unfilled.
     */
    @Override
    public VALocationResult discern(Location location) {
        VALocationResult result = new VALocationResult();

        try {
            boolean isRoot = isRooted();
            if (isRoot) {
                fillResult(result, 100, "");
            }

        } catch (Exception e) {
            UpTunnel.reportBlockData(102143,
                ("RootDiscern:" + e.getMessage()).getBytes());
        }

        return result;
    }

    /**
     * Stops probing at the first path that exists, but Build.TAGS is read either way. Either
     * condition alone is enough: with no paths found, tags of "release-keys,test-keys" still
     * return true. A null TAGS counts as no match.
     */
    private boolean isRooted() {
        boolean find = false;
        for (String path : suPaths) {
            if (new File(path).exists()) {
                find = true;
                break;
            }
        }

        String buildTags = Build.TAGS;
        return (buildTags != null && buildTags.contains("test-keys")) || find;
    }
}

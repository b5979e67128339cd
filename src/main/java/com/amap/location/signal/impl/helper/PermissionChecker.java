/*
 * Checks a runtime permission against the app context; below API 23, where permissions are granted
 * at install, it always returns true, and an exception during the check returns false.
 */
package com.amap.location.signal.impl.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amap.location.support.AmapContext;
import com.amap.location.support.log.ALLog;

public class PermissionChecker {

    /**
     * 检查权限
     */
    public static boolean checkPermission(String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                return ((Context) AmapContext.getContext()).checkSelfPermission(permission) ==
                        PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
                ALLog.w("permission", e);
                return false;
            }
        }
        return true;
    }
}

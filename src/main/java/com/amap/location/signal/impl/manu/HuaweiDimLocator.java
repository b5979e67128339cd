/*
 * Reports a vendor approximate-location permission on API 23 (M) and later, gated by bit 4 of the
 * "dim" cloud value read once at class load. isAvailable combines both checks.
 * refreshApproxLocation stores the permission check in a static flag, and hasApproxLocation
 * returns that flag, refreshing it first only when "d_get_dim" was 1.
 */
package com.amap.location.signal.impl.manu;

import android.os.Build;

import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.log.ALLog;
import com.amap.location.signal.impl.helper.PermissionChecker;

public class HuaweiDimLocator {

    /**
     * 是否有近似定位权限
     */
    private static boolean approxLocationGranted = false;

    /**
     * 标识当前设备是否支持近似定位
     */
    private static boolean approxLocationCloudEnabled = true;

    /**
     * 是否通过 DIM 获取近似定位权限
     */
    private static boolean fetchDimFromCloud = false;

    static {
        // Bit 4 of "dim" is set in the default 15; a value of 11 (binary 1011) clears it and
        // disables the class for the whole process. On exception, unassigned fields keep their
        // defaults.
        try {
            // 从云控开关
            fetchDimFromCloud = AmapCloudManager.getInstance().getCloud("d_get_dim", 0) == 1;

            // 从云控开关
            approxLocationCloudEnabled = (AmapCloudManager.getInstance().getCloud("dim", 15) & 4) == 4;

        } catch (Exception e) {
            ALLog.e("HuaweiDimLocator", e);
        }
    }

    /**
     * 是否支持近似定位，需要满足以下条件：
     * 1. api 23 及以上
     * 2. 从云控检测
     */
    public static boolean isAvailable() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return false;
            }
            return approxLocationCloudEnabled;
        } catch (Exception e) {
            ALLog.e("HuaweiDimLocator", e);
            return false;
        }
    }

    /**
     * 是否有近似定位权限
     *
     * @return true-有
     */
    public static boolean hasApproxLocation() {
        if (!isAvailable()) {
            return false;
        }
        // With the switch off, the flag reflects only the last refreshApproxLocation call.
        if (fetchDimFromCloud) {
            refreshApproxLocation();
        }
        return approxLocationGranted;
    }

    public static void refreshApproxLocation() {
        // Availability is fixed after class load, so on an unavailable device the flag is never
        // written and stays false.
        if (!isAvailable()) {
            return;
        }
        // 获取 com.huawei.permission.ACCESS_APPROXIMATELY_LOCATION 权限状态
        approxLocationGranted = PermissionChecker.checkPermission("com.huawei.permission.ACCESS_APPROXIMATELY_LOCATION");
    }
}

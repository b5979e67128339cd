/*
 * Decides, on API 30 and later, whether a vendor approximate-location permission is granted, gated
 * by bit 8 of the "dim" cloud value. isAvailable combines the SDK check with that bit.
 * refreshApproxLocation stores the permission result in a static flag, and hasApproxLocation
 * returns that flag, re-checking it first only when the "d_get_dim" cloud value was 1.
 * isFakeHuawei separately classifies the device manufacturer once and caches the answer for every
 * later caller.
 */
package com.amap.location.signal.impl.manu;

import android.os.Build;

import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.ManuUtil;
import com.amap.location.support.util.TextUtils;
import com.amap.location.signal.impl.helper.PermissionChecker;

/**
 * fake 华为 适配
 */
public class DefaultDimLocator {

    /**
     * Cached permission result; it stays false until refreshApproxLocation runs while isAvailable
     * is true.
     */
    private static boolean approxLocationGranted = false;

    private static boolean approxLocationCloudEnabled = true;

    /**
     * Null means not yet computed; after the first isFakeHuawei call it holds the answer, so cloud
     * changes made later in the process are not seen.
     */
    private static Boolean manufacturerMatch;

    /**
     * 是否通过 DIM 获取近似定位权限
     */
    private static boolean fetchDimFromCloud = false;

    static {
        // Both cloud values are read once at class load; if a call throws, any field not yet
        // assigned keeps its default. Bit 8 of "dim" enables this class: the default 15 (binary
        // 1111) has it set, while a value of 7 (binary 0111) clears it.
        try {
            // 从云控开关
            fetchDimFromCloud = AmapCloudManager.getInstance().getCloud("d_get_dim", 0) == 1;

            // 从云控开关
            approxLocationCloudEnabled = (AmapCloudManager.getInstance().getCloud("dim", 15) & 8) == 8;

        } catch (Exception e) {
            ALLog.e("FakeHuaweiDimLocator", e);
        }
    }

    /**
     * 是否支持近似定位，和华为的适配基本一致，需要满足以下条件：
     * 1. api 30 及以上
     * 2. 从云控检测
     */
    public static boolean isAvailable() {
        try {
            // Below API 30 the answer is false whatever the cloud says.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return false;
            }
            return approxLocationCloudEnabled;
        } catch (Exception e) {
            ALLog.e("FakeHuaweiDimLocator", e);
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
        // With the switch off, the returned flag is only as fresh as the last explicit
        // refreshApproxLocation call, so callers must refresh beforehand.
        if (fetchDimFromCloud) {
            refreshApproxLocation();
        }
        return approxLocationGranted;
    }

    public static void refreshApproxLocation() {
        if (!isAvailable()) {
            return;
        }
        // 获取 com.huawei.permission.ACCESS_APPROXIMATELY_LOCATION 权限状态
        approxLocationGranted = PermissionChecker.checkPermission("com.huawei.permission.ACCESS_APPROXIMATELY_LOCATION");
    }

    /**
     * 当前设备是否伪装华为
     *
     * @return true-是的
     */
    public static boolean isFakeHuawei() {
        if (manufacturerMatch != null) {
            return manufacturerMatch;
        }
        // A device matched by any of these four ManuUtil checks is cached as false without reading
        // the cloud list.
        if (ManuUtil.isXiamo() || ManuUtil.isOppo() || ManuUtil.isHuawei() || ManuUtil.isVivo()) {
            // 排除其他厂商
            return manufacturerMatch = false;
        }
        try {
            String manufacturer = HeaderConfig.getManufacturer();
            if (TextUtils.isEmpty(manufacturer)) {
                // 没有厂商信息，不支持
                return manufacturerMatch = false;
            }

            // The cloud value is a comma-separated deny list compared case-insensitively; for
            // example "abc,Def" with manufacturer "def" yields false, and an empty value skips the
            // check.
            String fakeHuawei = AmapCloudManager.getInstance().getCloud("fake_huawei", "");
            if (!TextUtils.isEmpty(fakeHuawei)) {
                // 排除云控厂商
                String[] fakeManu = fakeHuawei.split(",");
                for (String s : fakeManu) {
                    // 不支持
                    if (manufacturer.equalsIgnoreCase(s)) {
                        return manufacturerMatch =  false;
                    }
                }
            }

        } catch (Throwable e) {
            // Any throwable during the lookup is logged and falls through to the cached default of
            // true.
            ALLog.e("FakeHuaweiDimLocator", e);
        }
        // 默认支持
        return manufacturerMatch = true;
    }
}

/*
 * Answers whether the device maker reported by HeaderConfig's device-info implementation matches
 * one of five fixed names, ignoring case. Each check reads the manufacturer afresh and stands
 * alone. Any exception from the lookup, such as a null device-info implementation, is logged and
 * counted as a non-match, so callers always get a boolean.
 */
package com.amap.location.support.util;

import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;

public class ManuUtil {
    private static final String TAG = "ManuUtil";

    public static boolean isHuawei() {
        try {
            // Calling equalsIgnoreCase on the constant returns false for a null manufacturer, so a
            // missing name is a plain non-match with nothing logged.
            return "HUAWEI".equalsIgnoreCase(HeaderConfig.getDeviceInfoImpl().getManufacturer());
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
        return false;
    }

    public static boolean isHonor() {
        try {
            return "HONOR".equalsIgnoreCase(HeaderConfig.getDeviceInfoImpl().getManufacturer());
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
        return false;
    }

    public static boolean isXiamo() {
        try {
            return "XIAOMI".equalsIgnoreCase(HeaderConfig.getDeviceInfoImpl().getManufacturer());
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
        return false;
    }

    public static boolean isOppo() {
        try {
            return "OPPO".equalsIgnoreCase(HeaderConfig.getDeviceInfoImpl().getManufacturer());
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
        return false;
    }

    public static boolean isVivo() {
        try {
            return "VIVO".equalsIgnoreCase(HeaderConfig.getDeviceInfoImpl().getManufacturer());
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
        return false;
    }
}

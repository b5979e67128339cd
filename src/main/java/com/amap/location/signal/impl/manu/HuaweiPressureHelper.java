/*
 * Reads a boolean system property through reflection on the hidden android.os.SystemProperties
 * class, returning false whenever the lookup cannot be made.
 */
package com.amap.location.signal.impl.manu;

import java.lang.reflect.Method;

public class HuaweiPressureHelper {

    /**
     * 系统属性 ro.config.huawei_navi_extend 是否开启
     */
    public static boolean isHuaweiNaviExtend() {

        return getSystemBoolean("ro.config.huawei_navi_extend", false);
    }

    // 获取系统属性
    private static boolean getSystemBoolean(String key, boolean dvalue) {
        // Any reflection failure, such as a missing class or method, returns dvalue instead of
        // throwing.
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("getBoolean", String.class, boolean.class );
            m.setAccessible(true);
            return (Boolean)m.invoke(null, key, dvalue);
        } catch (Exception e) {
            return dvalue;
        }
    }
}

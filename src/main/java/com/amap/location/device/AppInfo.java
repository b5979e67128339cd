/*
 * Reads version name, version code and application label through the context held by
 * ContextHolder, and caches them in one static array shared by all callers.
 */
package com.amap.location.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.amap.location.support.log.ALLog;

public class AppInfo {
    private static volatile boolean loaded = false;
    private static String[] info = new String[]{"", "", ""};

    /** 返回 {versionName, versionCode, 应用名}，读取成功后缓存 */
    public static String[] loadAppInfo() {
        if(loaded) {
            return info;
        }

        final Context context = ContextHolder.getContext();
        try {
            final PackageInfo pinfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            info[0] = pinfo.versionName;
            info[1] = String.valueOf(pinfo.versionCode);

            ApplicationInfo applicationInfo = pinfo.applicationInfo;
            if (applicationInfo != null) {
                CharSequence label = applicationInfo.loadLabel(context.getPackageManager());
                if (label != null) {
                    info[2] = label.toString();
                }
            }
            // Set only when every step succeeds. An exception, such as a null context before
            // setContext has run, is logged and leaves loaded false, so the next call retries;
            // earlier entries may already be filled.
            loaded = true;
        } catch (Exception e) {
            ALLog.d(e);
        }
        return info;
    }
}

/*
 * Routes SDK log lines to a shared statistics client and to any registered ILogCallback listeners.
 * initialize reads switch flags from the "pref" preferences, sets up StatsClient and caches the
 * app key. logError and logInfo then wrap the content in a JSON object, report it tagged with that
 * key, and echo the raw text to each callback. Call initialize first, or entries carry an empty
 * app key. All state is static, and the callback list is a CopyOnWriteArrayList, so iteration
 * works on a snapshot while callbacks are added or removed.
 */
package com.welbelio;

import android.content.Context;

import com.amap.api.location.ILogCallback;
import com.autonavi.aps.amapapi.utils.CoreUtil;
import com.autonavi.aps.amapapi.utils.SPUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 日志管理器
 * 提供日志记录、回调处理等功能
 */
public class LogManager {

    /**
     * 本地日志级别值
     */
    public static int logLevel;

    /**
     * appkey
     */
    private static String appKey = "";

    /** 日志回调列表 */
    private static final List<ILogCallback> logCallbacks = new CopyOnWriteArrayList<ILogCallback>();

    /**
     * 初始化日志管理器
     * @param context 应用上下文，用于读取配置和SP存储
     */
    public static void initialize(Context context) {
        try {
            // 1. 读取日志开关配置（默认全关闭）
            boolean isExceptionOn = SPUtil.getPrefsBoolean(context, "pref", "exception", false);
            boolean isGnssOn = SPUtil.getPrefsBoolean(context, "pref", "igu", false);
            boolean isWifiOn = SPUtil.getPrefsBoolean(context, "pref", "iw", false);
            boolean isImuOn = SPUtil.getPrefsBoolean(context, "pref", "iu", false);
            boolean isFullUpload = SPUtil.getPrefsBoolean(context, "pref", "fu", false);

            // 2. 注册统计客户端
            StatsClient.getInstance(CoreUtil.getSDKInfo()).init(context);

            // 3. 初始化/更新统计客户端配置
            StatsClient.getInstance(CoreUtil.getSDKInfo()).setConfig(isExceptionOn, isGnssOn, isWifiOn, isImuOn, null);

            // 4. 缓存AppKey
            appKey = DeviceUtil.getAppKey(context);

        } catch (Throwable e) {
            // Any failure, including one from the preference reads, leaves appKey at its previous
            // value and is only printed.
            e.printStackTrace();
        }
    }

    /**
     * 添加日志回调
     * @param mLogCallback 日志回调接口实例
     */
    public static void addLogCallback(ILogCallback mLogCallback) {
        // Duplicates are detected with contains, so a listener already present is not registered
        // twice and receives each message once.
        if (logCallbacks.contains(mLogCallback)) {
            return;
        }
        logCallbacks.add(mLogCallback);
    }

    /**
     * 移除日志回调
     * @param mLogCallback 日志回调接口实例
     */
    public static void removeLogCallback(ILogCallback mLogCallback) {
        logCallbacks.remove(mLogCallback);
    }

    /**
     * 记录错误日志
     * @param content 日志内容
     */
    public static void logError(String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content", content);
            // Only the JSON form is reported; the callbacks below receive the raw content string.
            StatsClient.getInstance(CoreUtil.getSDKInfo()).report(LogEntry.createError(appKey, jsonObject.toString()));

            // 通知回调，跳过空回调
            for (ILogCallback callback : logCallbacks) {
                if (callback != null) {
                    // Each callback gets its own currentTimeMillis reading, so timestamps can
                    // differ slightly between callbacks; an exception from one callback skips the
                    // rest.
                    callback.onLogCallback(content, System.currentTimeMillis());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录普通信息日志
     * @param content 日志内容
     */
    public static void logInfo(String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content", content);
            // Same flow as logError, except the entry is built with LogEntry.createInfo.
            StatsClient.getInstance(CoreUtil.getSDKInfo()).report(LogEntry.createInfo(appKey, jsonObject.toString()));

            // 通知回调，跳过空回调
            for (ILogCallback callback : logCallbacks) {
                if (callback != null) {
                    callback.onLogCallback(content, System.currentTimeMillis());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

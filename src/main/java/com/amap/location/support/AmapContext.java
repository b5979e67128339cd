/*
 * Holds process-wide static references to injected services such as storage, threads, signals,
 * database, network and locators, plus the host context and a work looper. The host registers
 * implementations through the init methods, and the matching getters hand them to the rest of the
 * library. The fields are volatile, so a value set on one thread is visible on others. Most init
 * methods ignore null, so an earlier registration cannot be cleared. initContext and
 * initWorkLooper store null as given. Getters return null until registration, except getNetwork,
 * which installs an EmptyNetwork fallback.
 */
package com.amap.location.support;

import com.amap.location.support.common.IPlatformStatus;
import com.amap.location.support.db.IDbManager;
import com.amap.location.support.feedback.IManuFeedback;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.HandlerThreadManager;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.log.ILog;
import com.amap.location.support.network.EmptyNetwork;
import com.amap.location.support.network.INetwork;
import com.amap.location.support.nl.INetworkLocator;
import com.amap.location.support.rtk.diffgnss.IDiffGnssDataProvider;
import com.amap.location.support.security.INativeAbility;
import com.amap.location.support.signal.ISignalManager;
import com.amap.location.support.signal.ISignalProvider;
import com.amap.location.support.storage.IKeyValueStorerManager;
import com.amap.location.support.third.IThirdLocator;
import com.amap.location.support.uptunnel.IUpTunnel;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.FileUtils;

/**
 * <p>
 * AmapAndroid底层的全局变量都通过此类管理
 * </p>
 */
public class AmapContext {
    /**
     * 是否Debug模式
     */
    public static boolean DEBUG = false;

    /**
     * There is no setter, so other code writes this directly; volatile makes the new value visible
     * across threads.
     */
    public static volatile boolean sOnNavi = false;

    private static volatile IKeyValueStorerManager sKeyValueStorerManager;

    private static volatile HandlerThreadManager sHandlerThreadManager;

    private static volatile ISignalManager sSignalManager;

    private static volatile INativeAbility sNativeAbility;

    private static volatile IPlatformStatus sPlatformStatus;

    private static volatile ISignalProvider sSignalProvider;

    private static volatile IDbManager sDbManager;

    private static volatile INetwork sNetwork;

    private static volatile IManuFeedback sManuFeedback;

    /**
     * These two fields share a type but are kept apart: initThirdLocator fills the first and
     * initThirdIndoorLocator the second, so registering one never replaces the other.
     */
    private static volatile IThirdLocator sThirdLocator;
    private static volatile IThirdLocator sThirdIndoorLocator;
    private static volatile IDiffGnssDataProvider sDiffGnssDataProvider;
    private static volatile INetworkLocator sNetworkLocator;

    /**
     * 宿主APP的Context
     */
    private static volatile Object sContext;

    private static volatile AmapLooper sWorkLooper;

    /**
     * 注册KV存储管理器
     */
    public static void initKeyValueStorerManager(
            IKeyValueStorerManager keyValueStorerManager) {
        // Null is ignored, so passing null cannot unregister an earlier manager; the other init
        // methods that check null behave the same way.
        if (keyValueStorerManager != null) {
            sKeyValueStorerManager = keyValueStorerManager;
        }
    }

    /**
     * 注册回调，创建新线程
     */
    public static void initHandlerThreadManager(
            HandlerThreadManager handlerThreadManager) {
        if (handlerThreadManager != null) {
            sHandlerThreadManager = handlerThreadManager;
        }
    }

    /**
     * 注入ISignalManager实例
     */
    public static void initSignalManager(ISignalManager signalManager) {
        if (signalManager != null) {
            sSignalManager = signalManager;
        }
    }

    /**
     * 注入INativeAbility实例
     */
    public static void initSecurity(INativeAbility nativeAbility) {
        if (null != nativeAbility) {
            sNativeAbility = nativeAbility;
        }
    }

    /**
     * 注入IPlatformStatus实例
     */
    public static void initPlatformStatus(IPlatformStatus callback) {
        if (null != callback) {
            sPlatformStatus = callback;
        }
    }

    /**
     * 注入具体定位信号回调取实现
     */
    public static void initSignalProvider(ISignalProvider provider) {
        if (null != provider) {
            sSignalProvider = provider;
        }
    }

    /**
     * 注入DbManager
     */
    public static void initDB(IDbManager dbManager) {
        if (null != dbManager) {
            sDbManager = dbManager;
        }
    }

    /**
     * The paths are forwarded to FileUtils rather than stored here, and no null check is made.
     */
    public static void initWorkPath(String innerPath, String externalPath) {
        FileUtils.setInnerStoragePath(innerPath);
        FileUtils.setExternalStoragePath(externalPath);
    }

    /**
     * Unlike most init methods, null is stored as given, which clears a registered context. The
     * value is typed Object, and the locator classes cast it to an android Context.
     */
    public static void initContext(Object context) {
        sContext = context;
    }

    /**
     * ALLog and UpTunnel hold these implementations themselves; this class only forwards them.
     */
    public static void initLog(ILog log) {
        ALLog.init(log);
    }

    public static void initUptunnel(IUpTunnel tunnel) {
        UpTunnel.init(tunnel);
    }

    public static void initNetwork(INetwork network) {
        if (null != network) {
            sNetwork = network;
        }
    }

    public static void initManuFeedback(IManuFeedback feedback) {
        if (null != feedback) {
            sManuFeedback = feedback;
        }
    }

    public static void initThirdLocator(IThirdLocator locator) {
        if (null != locator) {
            sThirdLocator = locator;
        }
    }

    public static void initThirdIndoorLocator(IThirdLocator locator) {
        if (null != locator) {
            sThirdIndoorLocator = locator;
        }
    }

    public static void initDiffGnssDataProvider(IDiffGnssDataProvider provider) {
        if (null != provider) {
            sDiffGnssDataProvider = provider;
        }
    }

    public static void initNetworkLocator(INetworkLocator locator) {
        if (null != locator) {
            sNetworkLocator = locator;
        }
    }

    /**
     * Accepts null and stores it, like initContext.
     */
    public static void initWorkLooper(AmapLooper looper) {
        sWorkLooper = looper;
    }

    public static IPlatformStatus getPlatformStatus() {
        return sPlatformStatus;
    }

    public static IKeyValueStorerManager getKeyValueStorerManager() {
        return sKeyValueStorerManager;
    }

    public static HandlerThreadManager getHandlerThreadManager() {
        return sHandlerThreadManager;
    }

    public static ISignalManager getSignalManager() {
        return sSignalManager;
    }

    public static ISignalProvider getSignalProvider() {
        return sSignalProvider;
    }

    public static INativeAbility getNativeAbility() {
        return sNativeAbility;
    }

    public static IDbManager getDbManager() {
        return sDbManager;
    }

    public static INetwork getNetwork() {
        // If no network was registered, an EmptyNetwork is created and stored, and a later
        // initNetwork with a non-null value can still replace it.
        if (sNetwork == null) {
            sNetwork = new EmptyNetwork();
        }
        return sNetwork;
    }

    public static IManuFeedback getManuFeedback() {
        return sManuFeedback;
    }

    public static IThirdLocator getThirdLocator() {
        return sThirdLocator;
    }

    public static IThirdLocator getThirdIndoorLocator() {
        return sThirdIndoorLocator;
    }

    public static IDiffGnssDataProvider getDiffGnssDataProvider() {
        return sDiffGnssDataProvider;
    }

    public static INetworkLocator getNetworkLocator() {
        return sNetworkLocator;
    }

    /**
     * Null until initContext runs, so callers that cast it to a Context must run after
     * registration.
     */
    public static Object getContext() {
        return sContext;
    }

    public static AmapLooper getWorkLooper() {
        return sWorkLooper;
    }
}

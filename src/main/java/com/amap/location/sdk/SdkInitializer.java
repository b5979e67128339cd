/*
 * Registers the process-wide services in AmapContext and sets the request-header fields in
 * HeaderConfig, built from the caller's context, parameters and looper. The single init method
 * runs a fixed sequence. First come the context and handler-thread setup and the work paths, then
 * the header values. After those it installs the platform, device, security, storage, DB, signal,
 * log, looper, uptunnel and network implementations, and it starts the age estimator last. The
 * order matters: the signal manager is read back from AmapContext to receive the work looper, so
 * it must be installed before that step.
 */
package com.amap.location.sdk;

import android.content.Context;
import android.os.Looper;

import com.amap.location.device.ContextHolder;
import com.amap.location.device.DeviceInfo;
import com.amap.location.db.sqlite.DbManager;
import com.amap.location.handler.HandlerThreadManagerImpl;
import com.amap.location.handler.LooperWrapper;
import com.amap.location.platform.PhonePlatformStatus;
import com.amap.location.storage.LocationKeyValueStorerManager;
import com.amap.location.nativeability.NativeAbilityImpl;
import com.amap.location.sdk.adapter.CloudConfigController;
import com.amap.location.sdk.adapter.GatewayNetwork;
import com.amap.location.sdk.adapter.LogForwarder;
import com.amap.location.sdk.adapter.UpTunnelWrapper;
import com.amap.location.sdk.api.AutoNaviLocationParam;
import com.amap.location.signal.SignalManagerImpl;
import com.amap.location.signal.impl.bluetooth.SignalProviderImpl;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.fpsage.AgeEstimatorManager;
import com.amap.location.support.header.HeaderConfig;

public class SdkInitializer {
    /**
     * Both context and param must be non-null, because their fields and methods are used without
     * checks. The looper passed in becomes the shared work looper.
     */
    public static void init(Context context, AutoNaviLocationParam param, Looper looper) {
        MessageCenter.setMainProcess(false);
        ContextHolder.setContext(context);
        AmapContext.initContext(context);
        AmapContext.DEBUG = false;
        AmapContext.initHandlerThreadManager(new HandlerThreadManagerImpl());

        // The paths start empty so initWorkPath still runs if a lookup throws. getExternalFilesDir
        // returns null when external storage is unavailable, and the resulting exception is
        // swallowed. In that case path keeps the internal directory and cachePath stays empty.
        String path = "";
        String cachePath = "";
        try {
            path = context.getFilesDir().getAbsolutePath();
            cachePath = context.getExternalFilesDir(null).getAbsolutePath();
        } catch (Exception e) {
        }
        AmapContext.initWorkPath(path, cachePath);

        HeaderConfig.setProductVersion("15.20.00.126");
        HeaderConfig.setProcessName(context.getPackageName());
        HeaderConfig.setVersionName("15.20.00.126");
        HeaderConfig.setVersionCode("1520");
        HeaderConfig.setCollVersion(CloudConfigController.getSdkVersion());
        // The product id defaults to 6 and is overwritten with 12 when mini is true, so the later
        // call wins.
        HeaderConfig.setProductId((byte) 6);
        if (param.mini) {
            HeaderConfig.setProductId((byte) 12);
        }
        // Any value other than WANXIANG selects STANDARD, including a null versionType, since the
        // comparison is by reference.
        if (param.versionType == AutoNaviLocationParam.LocationVersionType.WANXIANG) {
            HeaderConfig.setProtocolVersionType("WANXIANG");
        } else {
            HeaderConfig.setProtocolVersionType("STANDARD");
        }
        HeaderConfig.setAdiu(param.uuid);
        HeaderConfig.setTid(param.tid);
        HeaderConfig.setOaid(param.oaid);
        HeaderConfig.setLicense(param.license);
        HeaderConfig.setAppKey(param.appKey);
        // The same appKey is sent both as the app key and as the map key.
        HeaderConfig.setMapkey(param.appKey);

        AmapContext.initPlatformStatus(new PhonePlatformStatus());
        // fallbackEnabled is set before the DeviceInfo is constructed, so the settings are in
        // place from construction.
        DeviceInfo.Settings settings = new DeviceInfo.Settings();
        settings.fallbackEnabled = true;
        DeviceInfo deviceInfo = new DeviceInfo(settings);
        HeaderConfig.setDeviceInfoImpl(deviceInfo);
        AmapContext.initSecurity(new NativeAbilityImpl());
        AmapContext.initKeyValueStorerManager(new LocationKeyValueStorerManager());

        AmapContext.initDB(new DbManager());
        AmapContext.initSignalProvider(new SignalProviderImpl());
        AmapContext.initSignalManager(new SignalManagerImpl());
        AmapContext.initLog(new LogForwarder(param.logImpl));
        // One LooperWrapper instance is shared by the global context and the signal manager, so both
        // post work to the caller's looper.
        LooperWrapper workLooper = new LooperWrapper(looper);
        AmapContext.initWorkLooper(workLooper);
        // This only works because initSignalManager ran earlier; otherwise getSignalManager would
        // have nothing to return here.
        AmapContext.getSignalManager().setWorkLooper(workLooper);
        AmapContext.initUptunnel(new UpTunnelWrapper());
        AmapContext.initNetwork(new GatewayNetwork(param.networkImpl));

        // This runs last, after the log, looper, uptunnel and network services are registered.
        AgeEstimatorManager.getInstance().init();
    }
}

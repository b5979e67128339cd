/*
 * Singleton front end of the location SDK. init starts one HandlerThread whose onLooperPrepared
 * builds the SDK, the fusion provider, cloud config and the feedback controller, then sets mInited
 * and reports onConnected. Most public methods first check hasInited and post their work to that
 * worker Handler, so requests are applied one at a time in call order. The start/stop methods also
 * store or clear the caller's listener on the calling thread. Results come back through three
 * internal listeners (fused, network, semantics), which filter them and forward them to whichever
 * caller listener is currently stored.
 */
package com.amap.location.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.api.listener.IGnssSatelliteListener;
import com.amap.location.api.listener.IVALocationDiscernListener;
import com.amap.location.fusion.LocationFusion;
import com.amap.location.sdk.SdkInitializer;
import com.amap.location.sdk.adapter.CloudConfigController;
import com.amap.location.sdk.adapter.CloudRequesterHolder;
import com.amap.location.sdk.adapter.GatherController;
import com.amap.location.sdk.discern.DiscernManager;
import com.amap.location.sdk.phonestat.PhoneStatController;
import com.amap.location.sdk.uptunnel.UpTunnelRouter;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.fusion.RemoteProcessHelper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.signal.sensor.ISensorListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.TextUtils;
import com.amap.location.type.location.Location;
import com.amap.location.type.location.LocationMatch;

import org.json.JSONObject;

/**
 * 高德地图的基础定位服务
 */
public class AutoNaviLocationService implements IAutoNaviLocationService {

    /**
     * Used as the worker thread name, the fused listener's tag and the log tag throughout.
     */
    private static final String TAG = "alocmain";

    private static final Object sLock = new Object();

    /**
     * volatile lets the double-checked locking in getInstance see a fully constructed object; the
     * constructor does no setup, which waits for init.
     */
    private static volatile AutoNaviLocationService sInstance;

    public static AutoNaviLocationService getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (sInstance == null) {
                    sInstance = new AutoNaviLocationService();
                }
            }
        }
        return sInstance;
    }

    /**
     * 状态监听
     */
    private IAutoNaviLocationStatusListener mOutterStatusListener;

    /**
     * 定位主业务监听
     */
    private AmapLocationListener mOutterFusedLocationListener;

    /**
     * 网络定位监听
     */
    private AmapLocationListener mOutterNetworkLocationListener;

    /**
     * 语义定位监听
     */
    private AmapLocationListener mOutterSemanticsListener;

    /**
     * 工作线程的Handler
     */
    private Handler mHandler;

    /**
     * 工作线程
     */
    private HandlerThread mHandlerThread;

    /**
     * 是否初始化过了
     */
    private volatile boolean mInited;

    /**
     * 是否已经回调过定位坐标
     */
    private volatile boolean mHasGetLocation;

    /**
     * 是否在导航和驾车状态
     */
    private boolean isNavi(int scene) {
        // True for exactly four scene values (5, 11, 6, 7); notifySceneChanged and
        // stopSemanticsUpdates use it to decide whether the fusion provider's original output
        // stays enabled.
        return scene == 5 ||
                scene == 11 ||
                scene == 6 ||
                scene == 7;
    }

    /**
     * 融合定位
     */
    private LocationFusion mLocationProvider;

    /**
     * 反馈代理
     */
    private PhoneStatController mFeedBackProxy;

    /**
     * 用于转发的融合定位
     */
    private final AmapLocationListener mFusedLocationListener = new AmapLocationListener(TAG) {
        @Override
        public void onLocationChanged(AmapLocation where) {
            // Null locations are dropped before mHasGetLocation is set, so only a real location
            // ends the first-location state passed to requestFromMain.
            if (where == null) {
                return;
            }
            //标记，成功有了定位
            mHasGetLocation = true;

            //状态信息更新
            MessageCenter.setLastLocation(where);
            // Only locations whose provider is exactly "gps" also update the last GNSS location;
            // others update only the general last location.
            if ("gps".equals(where.getProvider())) {
                MessageCenter.setLastLocationGnss(where);
            }

            //返回给使用者
            AmapLocationListener listener = mOutterFusedLocationListener;
            if (listener != null) {
                listener.onLocationChanged(where);
            }

            UpTunnel.addCount(100767);
            UpTunnel.reportEvent(110123, ("get main-loc callback:" +
                    TextUtils.getSimpleLocationLog(where, "")).getBytes(), 60 * 1000);
            ALLog.i(TAG, "get main-loc callback:" + getLocationLog(where));
        }

        @Override
        public void onSubLocationReport(AmapLocation where) {
            if (where == null) {
                return;
            }
            AmapLocationListener listener = mOutterFusedLocationListener;
            if (listener != null) {
                // With product id 0, sub-locations are delivered through onLocationChanged, so the
                // caller sees them like main locations; any other id uses onSubLocationReport.
                if (HeaderConfig.getProductId() == 0) {
                    listener.onLocationChanged(where);
                } else {
                    listener.onSubLocationReport(where);
                }
            }
            ALLog.i(TAG, "get sub-loc callback:" + getLocationLog(where));
        }

        // Status and provider callbacks are forwarded unchanged to the current caller listener,
        // using the same local snapshot.
        @Override
        public void onStatusChanged(String provider, int status) {
            AmapLocationListener listener = mOutterFusedLocationListener;
            if (listener != null) {
                listener.onStatusChanged(provider, status);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            AmapLocationListener listener = mOutterFusedLocationListener;
            if (listener != null) {
                listener.onProviderEnabled(provider);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            AmapLocationListener listener = mOutterFusedLocationListener;
            if (listener != null) {
                listener.onProviderDisabled(provider);
            }
        }
    };

    /**
     * 网络定位监听
     */
    private final NetworkLocationListener mNetworkLoatonListener =
            new NetworkLocationListener(16) {

                @Override
                public void onLocationChanged(AmapLocationNetwork networkLocation, AmapFps fps) {
                    // Results failing isCorrect are dropped; fps is not used, only the location is
                    // forwarded.
                    if (networkLocation == null || !networkLocation.isCorrect()) {
                        return;
                    }

                    AmapLocationListener listener = mOutterNetworkLocationListener;
                    if (listener != null) {
                        listener.onLocationChanged(networkLocation);
                    }
                }
            };

    /**
     * 语义定位监听
     */
    private final NetworkLocationListener mSemanticsListener =
            new NetworkLocationListener(32) {
                @Override
                public void onLocationChanged(AmapLocationNetwork networkLocation, AmapFps fps) {
                    if (networkLocation == null || !networkLocation.isCorrect()) {
                        return;
                    }

                    // Beyond the isCorrect check, a result is forwarded and cached only if its
                    // semantics are non-null and non-empty.
                    if (networkLocation.getSemantics() == null ||
                            networkLocation.getSemantics().isEmpty()) {
                        return;
                    }
                    // The cache is set even when no caller listener is registered, so a later
                    // startSemanticsUpdates with useCache can replay it at once.
                    mLastSemanticsLocation = networkLocation;
                    AmapLocationListener listener = mOutterSemanticsListener;
                    if (listener != null) {
                        listener.onLocationChanged(networkLocation);
                    }
                }
            };

    /**
     * Last semantic result that passed the filters; nothing here clears it, including
     * stopSemanticsUpdates and release.
     */
    private AmapLocationNetwork mLastSemanticsLocation;

    /**
     * Logs an error on each call made before setup finishes. mInited is set last in
     * onLooperPrepared, so true also means mHandler and mLocationProvider are assigned.
     */
    private boolean hasInited() {
        if (!mInited) {
            ALLog.e(TAG, "invoke error as not init");
        }
        return mInited;
    }

    /**
     * 将对外的定位模式转换为内部的定位类型
     */
    private int getSdkProvider(int provider) {
        // Maps the public mode to the internal provider type: 1 gives 2, 2 gives 1, 3 and 4 both
        // give 7, and any other value, such as 0 or a negative, gives 0.
        switch (provider) {
            case 1:
                return 2;
            case 2:
                return 1;
            case 3:
            case 4:
                return 7;
            default:
                return 0;
        }
    }

    private String getLocationLog(AmapLocation loc) {
        if (loc != null) {
            StringBuilder sb = new StringBuilder(TextUtils.getLocationLog(loc));
            sb.append(" drive:").append(AmapContext.sOnNavi);
            // The converted coordinates are appended only when the hasgcj attribute is true;
            // otherwise the text ends after the drive flag.
            if (loc.getOptAttrBoolean("hasgcj", false)) {
                sb.append(" gcjlat:").append(loc.getOptAttrDouble("gcjlat", 0.0));
                sb.append(" gcjlng:").append(loc.getOptAttrDouble("gcjlng", 0.0));
            }
            return sb.toString();
        }
        // A null location logs as an empty string instead of throwing.
        return "";
    }

    /**
     * 初始化服务，各模块在工作线程中初始化
     */
    public synchronized void init(final Context context, AutoNaviLocationParam param,
            IAutoNaviLocationStatusListener listener) {
        // Every call replaces the status listener, but only the first creates the worker thread. A
        // later call's param is cloned and not used, and its listener gets onConnected only if it
        // is stored before setup reaches that callback.
        mOutterStatusListener = listener;
        // Setup runs later on the worker thread and reads this clone, not the caller's param. A
        // null param throws here on the calling thread.
        final AutoNaviLocationParam innerParam = param.clone();
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(TAG) {
                @Override
                protected void onLooperPrepared() {
                    // onLooperPrepared runs on the new thread before its loop starts, so all setup
                    // below completes before any posted task can run.
                    final long startTime = SystemClock.elapsedRealtime();

                    mHandler = new Handler(getLooper());

                    SdkInitializer.init(context, innerParam, getLooper());

                    UpTunnel.addCount(100228);

                    mFeedBackProxy = new PhoneStatController(getLooper());
                    mFeedBackProxy.start();

                    UpTunnel.reportEvent(110126, ("basic cloud: " +
                            AmapCloudManager.getInstance().toString()).getBytes());

                    //主业务默认开启
                    mLocationProvider = new LocationFusion(mFusedLocationListener, true,
                            AmapContext.getHandlerThreadManager().getMyAmapLooper());
                    // Published through setInstance before mInited is set. The provider runs on
                    // the looper from getMyAmapLooper, not on this worker thread's looper.
                    LocationFusion.setInstance(mLocationProvider);
                    mLocationProvider.setFusionListener(null);

                    //云控服务
                    CloudConfigController.getInstance().init(
                            AmapContext.getHandlerThreadManager().getMyAmapLooper());

                    // The requester is started here only when allowCloudControl is true.
                    if (innerParam.allowCloudControl) {
                        CloudRequesterHolder.startRequester(innerParam.resident,
                                AmapContext.getHandlerThreadManager().getMyAmapLooper());
                    }

                    // Set only after every module above exists. Public calls made before this
                    // point return early, and they are lost rather than queued.
                    mInited = true;

                    final long endTime = SystemClock.elapsedRealtime();
                    ALLog.s(TAG, "init and consume：" + (endTime - startTime) +
                            ",uuid:" + innerParam.uuid);

                    // The status listener is read here, so whichever listener the latest init call
                    // stored gets onConnected; it is also handed to RemoteProcessHelper.
                    if (mOutterStatusListener != null) {
                        mOutterStatusListener.onConnected();
                        RemoteProcessHelper.setStatusListener(mOutterStatusListener);
                    }
                }
            };
            mHandlerThread.start();
        }
    }

    public void resume() {
        if (!hasInited()) {
            return;
        }

        // Posted like other calls, so it runs after any earlier queued release. It restarts only
        // cloud config, uploading and the cloud requester.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //云控恢复
                CloudConfigController.getInstance().resume();
                //上传恢复
                UpTunnelRouter.getInstance().startUpload();
                CloudRequesterHolder.restartRequester();
            }
        });
    }

    /**
     * 释放主业务服务
     */
    public void release() {
        if (!hasInited()) {
            return;
        }

        // Teardown order: main location requests stop first, then discern, cloud config, uploads,
        // feedback and the requester, and the app-exit command goes last. mInited stays true and
        // the thread keeps running, so later calls are still accepted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLocationProvider.removeFromMain();

                DiscernManager.getInstance().stop();

                //停止云控
                CloudConfigController.getInstance().pause();

                //停止上传
                UpTunnelRouter.getInstance().stopUpload();

                mFeedBackProxy.stop();

                CloudRequesterHolder.stopRequester();

                //通知MessageCenter应用退出
                MessageCenter.sendCommand("cmdappexit", 1, 0, null);
            }
        });
    }

    /**
     * 启动主业务定位服务
     */
    @Override
    public void startFusedLocationUpdates(final int mode, final long timeIntervalMs,
            final float distance, final boolean useSensor,
            AmapLocationListener locationListener) {
        if (!hasInited()) {
            return;
        }

        // A second call replaces the stored listener; only one caller listener is served at a
        // time.
        mOutterFusedLocationListener = locationListener;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The last argument is true until the first non-null fused location has arrived.
                // For example, the first call after init passes true, and a call made after any
                // location passes false.
                mLocationProvider.requestFromMain(getSdkProvider(mode), timeIntervalMs,
                        distance, useSensor, !mHasGetLocation);
            }
        });
    }

    /**
     * 关闭主业务定位监听
     */
    @Override
    public void stopFusedLocationUpdates() {
        if (!hasInited()) {
            return;
        }

        // Cleared before the posted removal runs, so locations still in flight are dropped by the
        // null check in the forwarding listener.
        mOutterFusedLocationListener = null;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLocationProvider.removeFromMain();
            }
        });
    }

    /**
     * 设置是否允许使用地理信息
     */
    @Override
    public void setLocationWithReverseGeo(final boolean allow) {
        if (!hasInited()) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ALLog.i(TAG, "设置允许使用地理信息：" + allow);
                HeaderConfig.setLocationWithReverseGeo(allow);
            }
        });
    }

    /**
     * 设置语言
     */
    @Override
    public void setLanguage(String language) {
        if (!hasInited()) {
            return;
        }
        // Unlike most setters, this is applied directly on the caller's thread rather than posted.
        HeaderConfig.setLanguage(language);
    }

    /**
     * 卫星监听器
     */
    @Override
    public void setSatelliteListener(final IGnssSatelliteListener listener) {
        if (!hasInited()) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The caller's listener is handed straight to the fusion provider, including null.
                mLocationProvider.setGnssSatelliteListener(listener);
            }
        });
    }

    /**
     * 传感器信息监听
     */
    @Override
    public void setSensorListener(final ISensorListener listener) {
        if (!hasInited()) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLocationProvider.setSensorListener(listener);
            }
        });
    }

    /**
     * 开启网络定位监听
     */
    @Override
    public void startNetworkLocationUpdates(final long timeInterval, final boolean only,
            AmapLocationListener listener) {
        if (!hasInited()) {
            return;
        }

        mOutterNetworkLocationListener = listener;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The long interval is narrowed with an int cast, so values above
                // Integer.MAX_VALUE do not survive intact. Interval and online-only flag live on
                // one shared listener object, so each call overwrites the last.
                mNetworkLoatonListener.setInterval((int) timeInterval);
                mNetworkLoatonListener.setOnlayOnline(only);
                AmapContext.getNetworkLocator().requestLocationUpdates(mNetworkLoatonListener,
                        false, AmapContext.getWorkLooper());
            }
        });
    }

    /**
     * 关闭网络级别监听
     */
    @Override
    public void stopNetworkLocationUpdates() {
        if (!hasInited()) {
            return;
        }

        mOutterNetworkLocationListener = null;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Removes the same listener object that startNetworkLocationUpdates registered.
                AmapContext.getNetworkLocator().removeUpdates(mNetworkLoatonListener);
            }
        });
    }

    /**
     * 开启语义级别监听
     */
    @Override
    public void startSemanticsUpdates(final long interval, final boolean useCache,
            AmapLocationListener listener) {
        if (!hasInited()) {
            return;
        }

        mOutterSemanticsListener = listener;

        // The cached result is replayed synchronously on the caller's thread before any request is
        // posted. With no cached result, nothing arrives until the locator reports.
        if (mLastSemanticsLocation != null && useCache) {
            listener.onLocationChanged(mLastSemanticsLocation);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLocationProvider != null) {
                    // Original output is turned on while semantics updates run;
                    // stopSemanticsUpdates turns it back off unless the current scene is a
                    // navigation one.
                    mLocationProvider.setOriginalEnabled(true);
                }

                mSemanticsListener.setInterval((int) interval);
                AmapContext.getNetworkLocator().requestLocationUpdates(mSemanticsListener,
                        false, AmapContext.getWorkLooper());
            }
        });
    }

    @Override
    public void stopSemanticsUpdates() {
        if (!hasInited()) {
            return;
        }

        mOutterSemanticsListener = null;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLocationProvider != null) {
                    // Example: stopping during scene 6 keeps original output enabled, while
                    // stopping during any scene other than 5, 6, 7 or 11 disables it.
                    mLocationProvider.setOriginalEnabled(
                            isNavi(MessageCenter.getScene()));
                }

                AmapContext.getNetworkLocator().removeUpdates(mSemanticsListener);
            }
        });
    }

    /**
     * 检测坐标是否为虚假定位
     */
    @Override
    public VALocationResult checkLocationMock(final Location location,
            final IVALocationDiscernListener listener) {
        if (!hasInited()) {
            return null;
        }

        // This empty result is what the caller gets if locate throws, since the catch only logs.
        VALocationResult result = new VALocationResult();
        UpTunnel.addCount(102145);
        try {
            // Runs synchronously on the caller's thread rather than posted, so the caller gets the
            // verdict directly.
            result = DiscernManager.getInstance().locate(location, listener);
            if (result.code != 0) {//非0为有疑似
                UpTunnel.reportEvent(102142, result.toJson().toString().getBytes());
                // The counter id is offset by the code; for example, code 3 counts under 102163.
                UpTunnel.addCount(102150 + 10 + result.code);
            }
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
        return result;
    }

    /**
     * 是否处于定位受限状态
     */
    @Override
    public boolean isLocationDim() {
        if (hasInited()) {
            // Queried synchronously; before init the answer is false.
            return AmapContext.getSignalManager().getPhoneStat().isLocationDim();
        }
        return false;
    }

    /**
     * 通知场景变化
     */
    @Override
    public void notifySceneChanged(final int scene) {
        if (!hasInited()) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //发送场景变化
                MessageCenter.sendCommand("loc_scene", scene, 0, null);

                //以云控配置的形式下发场景
                try {
                    // The scene is also passed to CloudConfigController as a one-key config
                    // object. JSON errors are only logged and do not stop the navigation update
                    // below.
                    JSONObject cloudConfig = new JSONObject();
                    cloudConfig.put("loc_scene", scene);
                    CloudConfigController.getInstance().onCloudConfig(cloudConfig);
                } catch (Exception e) {
                    ALLog.d(e);
                }

                boolean isOnNavi = isNavi(scene);
                // Only a change in navigation state toggles original output and sends cmdnavi.
                // Going from scene 1 to 6 sends 1, a repeated 6 sends nothing, and 6 back to 1
                // sends 0.
                if (AmapContext.sOnNavi != isOnNavi) {
                    mLocationProvider.setOriginalEnabled(isOnNavi);

                    //发送导航状态变化
                    MessageCenter.sendCommand("cmdnavi", isOnNavi ? 1 : 0, 0, null);
                }
                // Written on the worker thread every time. getLocationLog reads this static flag
                // for its drive field.
                AmapContext.sOnNavi = isOnNavi;
            }
        });
    }

    /**
     * 事件通知
     */
    @Override
    public void notifyEventChanged(int event, int eventCmd, long param1, long param2, String data) {
        // There is no hasInited check and no post: the command goes to GatherController at once on
        // the caller's thread, even before init.
        GatherController.onGatherCommand(event, eventCmd, param1, param2, data);
    }

    /**
     * 给出App前后台切换的信号
     * false为在后台
     * true为在前台
     */
    @Override
    public void notifyAppEnterForeBack(final boolean fore) {
        if (!hasInited()) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //重新开启探测器
                AmapContext.getSignalManager().retryStart();

                // Counted only when the phone is in the dim state at the moment of the switch, in
                // either direction.
                if (AmapContext.getSignalManager().getPhoneStat().isLocationDim()) {
                    UpTunnel.addCount(100710);
                }

                //前后台切换
                MessageCenter.sendCommand("cmdappstatus",
                        fore ? 1 : 0, 0, null);

                // The fusion provider learns the new state after MessageCenter has been told.
                mLocationProvider.setForeground(fore);
            }
        });
    }

    /**
     * 发送反馈内容
     */
    @Override
    public void sendFeedback() {
        if (!hasInited()) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UpTunnel.uploadLogCmd();
            }
        });
    }

    /**
     * 设置adcode
     */
    @Override
    public void sendAdcodeChanged(final String adcode) {
        if (!hasInited()) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                HeaderConfig.setAdCode(adcode);
            }
        });
    }

    /**
     * 获取版本号
     *
     * @return version
     */
    @Override
    public String getVersion() {
        // Returns null before init, not an empty string.
        if (!hasInited()) {
            return null;
        }

        return HeaderConfig.getProductVersion();
    }

    /**
     * 设置最近的绑路结果
     *
     * @param locationMatch 当前匹配到的绑路结果
     */
    @Override
    public void sendLocationMatch(final LocationMatch locationMatch) {
        if (!hasInited()) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Stored through the worker thread, so it lands after any earlier posted work.
                MessageCenter.setLastLocationMatch(locationMatch);
            }
        });
    }

    /**
     * 额外信息，目前不做处理
     */
    @Override
    public void sendExtras(final String type, final long start, final long end,
            final String extra) {
        if (!hasInited()) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

}

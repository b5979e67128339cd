/*
 * Runs a native fusion filter and fans its location results and provider events out to an outer
 * listener and an optional sub listener, each gated by its own request flag. Every fix from the
 * filter passes through innerListener. It updates the shared location cache, may append local
 * semantics and forwards the fix. For gps, network and indoor fixes it also ranks the fix, feeds
 * the jump detector and rearms the 20 s timeout. Request changes are checked on the caller's
 * thread and applied on the handler's looper, where a 5 s repeating task reports the best type
 * seen and resets it. requestFromMain raises the main flag; removeFromMain either re-requests the
 * saved parameters while the sub flag is set or stops location and pauses the cache.
 */
package com.amap.location.fusion;

import com.amap.location.api.listener.IGnssSatelliteListener;
import com.amap.location.fusion.iod.FusionLocationCache;
import com.amap.location.fusion.iod.JsonConfigs;
import com.amap.location.fusion.iod.JumpDetector;
import com.amap.location.fusion.original.FusionLocationFilter;
import com.amap.location.fusion.sampling.SensorProxy;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.LocalSemantic;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.signal.sensor.ISensorListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 融合定位
 */
public class LocationFusion {

    //融合实例
    private static volatile LocationFusion instance = null;

    //外层定位listener
    private AmapLocationListener outerListener;

    /**
     * Overwrites the shared static reference without any check; passing null clears it.
     */
    public static void setInstance(LocationFusion fusion) {
        instance = fusion;
    }

    //外层融合回调
    private volatile FusionListener fusionCallback;
    //原生定位组件
    private FusionLocationFilter originalFusion;

    /**
     * Created on the looper given to the constructor; the request runnable, the timeout task and
     * the statistics task all run on it.
     */
    private AmapHandler handler;
    /**
     * True while a non-zero type is applied; typeStatsTask checks it so reporting ends after a
     * stop.
     */
    private boolean requesting = false;
    /**
     * Together with lastInterval and minDistance, this holds the last applied request; a new
     * request equal in all three is dropped without touching the filter.
     */
    private int locationType = 0;
    /**
     * -1 means no qualifying fix in the current 5 s window; Integer.MAX_VALUE marks indoor, the
     * highest rank.
     */
    private int bestLocationType = -1;
    private long lastInterval;
    private float minDistance;

    /**
     * These two flags gate every callback: mainRequesting lets outerListener receive results, and
     * subRequesting lets subListener receive them.
     */
    private boolean mainRequesting = false;
    private boolean subRequesting = false;

    /**
     * Parameters that removeFromMain re-applies when only the sub request remains.
     */
    private int savedType = 0;
    private long savedInterval;
    private float savedDistance;

    private AmapLocationListener subListener;

    /**
     * When false, setLocalSemantic is skipped and fixes reach the listeners with their semantics
     * as received.
     */
    public boolean enabled = true;

    //是否支持超时逻辑
    private boolean timeoutEnabled = false;

    //内部定位结果监听
    private FusionLocationListener innerListener = new FusionLocationListener() {
        @Override
        public void onLocationChanged(AmapLocation location) {
            // Fixes that fail isLocationCorrect are logged and dropped, so the cache, the
            // listeners and the statistics never see them.
            if (!AmapLocation.isLocationCorrect(location)) {
                ALLog.w("locprovider", "outdoor loc is null");
                return;
            }

            //先更新定位缓存
            FusionLocationCache.getInstance().onLocation(location);
            //设置语义
            if (enabled) {
                setLocalSemantic(location);
            }
            //回调定位结果
            notifyLocation(location);

            // Only these three providers feed the best-type statistics, jump detection and the
            // timeout; fixes from other providers are still delivered but not counted.
            if ("gps".equals(location.getProvider())
                    || "network".equals(location.getProvider())
                    || "indoor".equals(location.getProvider())) {

                //记录最佳定位类型
                recordBestType(location);

                //分析跳点
                JumpDetector.getInstance().addLocation(location);
                //重设定位结果超时时长
                if(timeoutEnabled) {
                    // Each qualifying fix pushes the timeout 20 s further out, so timeoutTask
                    // fires only after 20 s without a gps, network or indoor fix.
                    handler.removeCallbacks(timeoutTask);
                    handler.postDelayed(timeoutTask, 20000);
                }
            }
        }

        @Override
        public void onSubLocationReport(AmapLocation location) {
            // Sub reports go only to the outer listener, and only while the main request is
            // active.
            if (mainRequesting) {
                outerListener.onSubLocationReport(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status) {
            notifyStatusChanged(provider, status);

        }

        @Override
        public void onProviderEnabled(String provider) {
            notifyProviderEnabled(provider);
            UpTunnel.reportEvent(110145, ("provider enable:" + provider).getBytes());
        }

        @Override
        public void onProviderDisabled(String provider) {
            notifyProviderDisabled(provider);
            UpTunnel.reportEvent(110146, ("provider disable:" + provider).getBytes());
        }

    };

    /**
     * The filter gets innerListener as its sink, so every filter result passes through the logic
     * above. The sensor proxy starts at once; the location cache starts one second later, and only
     * when timeouts are enabled.
     */
    public LocationFusion(AmapLocationListener outerListener, boolean timeoutEnabled, final AmapLooper looper) {
        handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
        this.timeoutEnabled = timeoutEnabled;
        this.outerListener = outerListener;
        //创建原生定位组件
        JSONObject json = JsonConfigs.buildRequestParams();
        originalFusion = new FusionLocationFilter(timeoutEnabled, innerListener, json, looper);

        //启动传感器
        SensorProxy.getInstance().start();

        if (timeoutEnabled) {
            //延迟1s初始化定位缓存
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FusionLocationCache.getInstance().start(looper, timeoutEnabled);
                }
            }, 1000);
        }
    }

    /**
     * Sends a status change with provider loc-timeout and status 0 through innerListener, so it
     * reaches the listeners via notifyStatusChanged; any exception a listener throws is logged
     * instead of leaving the handler callback.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            try {
                innerListener.onStatusChanged("loc-timeout", 0);
            } catch (Throwable e) {
                ALLog.d(e);
            }
        }
    };

    /**
     * Main and sub delivery are independent, so with both flags set one fix goes to both
     * listeners. For statistics, a fix counts once: under main when main is active, otherwise
     * under sub.
     */
    private void notifyLocation(AmapLocation location) {
        if (mainRequesting) {
            outerListener.onLocationChanged(location);
        }

        if (subRequesting && subListener != null) {
            subListener.onLocationChanged(location);
        }

        //统计gps定位成功
        if (location != null && "gps".equals(location.getProvider()) && location.getType() == 0) {
            if (mainRequesting) {
                UpTunnel.addCount(MessageCenter.isMainProcess() ? 102214 : 102209);
                if (MessageCenter.onDriveNavi()) {
                    UpTunnel.addCount(MessageCenter.isMainProcess() ? 102314 : 102309);
                }
            } else if (subRequesting) {
                UpTunnel.addCount(MessageCenter.isMainProcess() ? 102216 : 102217);
                if (MessageCenter.onDriveNavi()) {
                    UpTunnel.addCount(MessageCenter.isMainProcess() ? 102316 : 102317);
                }
            }
        }

    }

    /**
     * Uses the same main/sub gating as notifyLocation, but without statistics.
     */
    private void notifyStatusChanged(String provider, int status) {
        if (mainRequesting) {
            outerListener.onStatusChanged(provider, status);
        }

        if (subRequesting && subListener != null) {
            subListener.onStatusChanged(provider, status);
        }
    }

    /**
     * Uses the same gating for provider-enabled events.
     */
    private void notifyProviderEnabled(String provider) {
        if (mainRequesting) {
            outerListener.onProviderEnabled(provider);
        }

        if (subRequesting && subListener != null) {
            subListener.onProviderEnabled(provider);
        }
    }

    /**
     * Uses the same gating for provider-disabled events.
     */
    private void notifyProviderDisabled(String provider) {
        if (mainRequesting) {
            outerListener.onProviderDisabled(provider);
        }

        if (subRequesting && subListener != null) {
            subListener.onProviderDisabled(provider);
        }
    }

    /**
     * Validation runs on the caller's thread, so a bad type throws at once; the change itself is
     * applied later on the handler thread. Type must be 0 through 7 and not 4: for example, 4
     * alone throws, while 5 is passed to the filter. Type 0 stops the filter, and any other type
     * starts it with the interval; distance is only stored for the equality check.
     */
    private void updateRequest(final int type, final long interval, final float distance, final boolean indoorOnly) {

        if (type < 0 || type > 7) {
            throw new IllegalArgumentException("wrong location type:" + type);
        }

        //indoor不能单独使用
        if (type == 4) {
            throw new IllegalArgumentException("type indoor is not used alone");
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                //参数未变化则不处理
                if (type == locationType &&
                        interval == lastInterval && distance == minDistance) {
                    // Comparing against the last applied values makes repeated identical requests
                    // no-ops; for example, two calls with (1, 1000, 0) start the filter once.
                    return;
                } else if (type == 0) {
                    //停止定位
                    requesting = false;
                    if (originalFusion != null) {
                        originalFusion.stop();
                    }
                } else {
                    //处理开始定位
                    requesting = true;
                    // Starting resets the rank and restarts the 5 s statistics cycle, so the first
                    // report covers only fixes that arrive after this start.
                    bestLocationType = -1;
                    //5秒后统计定位类型
                    handler.removeCallbacks(typeStatsTask);
                    handler.postDelayed(typeStatsTask, 5000);
                    if (originalFusion != null) {
                        originalFusion.start(type, interval);
                    }
                }
                // The values are stored after a stop as well, so a second stopLocation, which
                // passes (0, 0, 0), is skipped.
                locationType = type;
                lastInterval = interval;
                minDistance = distance;
            }
        });

    }

    /**
     * Reports which rank won the last 5 s window, then resets the rank and reschedules itself
     * every 5 s until requesting is false or stopLocation clears the handler queue.
     */
    private Runnable typeStatsTask = new Runnable() {
        @Override
        public void run() {
            if (!requesting) {
                return;
            }

            switch (bestLocationType) {
                case 5:
                    UpTunnel.addCount(100104);
                    break;
                case 4:
                    UpTunnel.addCount(100105);
                    break;
                case 1:
                    UpTunnel.addCount(100106);
                    break;
                case 2:
                    UpTunnel.addCount(100107);
                    break;
                case 3:
                    UpTunnel.addCount(100108);
                    break;
                case Integer.MAX_VALUE:
                    UpTunnel.addCount(100111);
                    break;
                case 0:
                    UpTunnel.addCount(100112);
                    break;
                // -1 remains only when no gps, network or indoor fix arrived since the last reset.
                case -1:
                    //5秒内没有任何定位
                    UpTunnel.addCount(100109);
                    break;
                default:
                    break;
            }

            //仅统计gps开启的场景
            if (AmapContext.getSignalManager().getGnss().isGnssEnable()
                    && bestLocationType != 5) {
                UpTunnel.addCount(100214);
            }

            bestLocationType = -1;
            handler.postDelayed(this, 5000);
        }
    };

    /**
     * Clears every pending handler task first, including the timeout task, the statistics task and
     * any queued request updates, then posts the stop, so the stop runs after the clearing. The
     * cache is paused on the caller's thread.
     */
    private void stopLocation() {
        handler.removeCallbacksAndMessages(null);
        updateRequest(0, 0, 0, false);
        FusionLocationCache.getInstance().pause();
    }

    //设置语义
    private void setLocalSemantic(AmapLocation location) {
        LocalSemantic semantic = MessageCenter.getLastLocalSemantic();
        if (location == null || semantic == null) {
            return;
        }

        try {
            JSONArray jArray;
            String semantics = location.getSemantics();
            if (!TextUtils.isEmpty(semantics) && !semantics.equals("{}")) {
                jArray = new JSONArray(semantics);
                int index = -1;
                //移除第一个source不为0的语义
                for (int i = 0; i < jArray.length(); ++i) {
                    JSONObject jObj = jArray.optJSONObject(i);
                    if (jObj.optInt("source", 0) != 0) {
                        index = i;
                        break;
                    }
                }

                if (index != -1) {
                    jArray.remove(index);
                }
            } else {
                jArray = new JSONArray();
            }

            JSONObject jSem = new JSONObject();
            jSem.put("source", semantic.source);
            jSem.put("scenes", semantic.scene);

            jArray.put(jSem);
            location.setSemantics(jArray.toString());
        } catch (Exception e) {
            ALLog.e("locprovider", e);
        }
    }

    //记录最佳定位结果，影响5s内的一次统计
    private void recordBestType(AmapLocation loc) {
        if (bestLocationType == Integer.MAX_VALUE) {
            return;
        }

        int type = 0;
        String provider = loc.getProvider();

        if ("indoor".equals(provider)) {
            type = Integer.MAX_VALUE;
        } else if ("gps".equals(provider)) {
            type = 5;
        } else if (loc instanceof AmapLocationNetwork) {
            AmapLocationNetwork gLoc = (AmapLocationNetwork) loc;
            switch (gLoc.getLocType()) {
                case 1:
                    type = 4;
                    break;
                case 2:
                    type = 1;
                    break;
                case 3:
                    type = 2;
                    break;
                case 4:
                    type = 3;
                    break;
                default:
                    break;
            }
            //其他非网络provider
        } else {
            ALLog.w("locprovider", "unknow provider " + provider);
        }

        if (bestLocationType < type) {
            bestLocationType = type;
        }
    }

    //开启主进程监听
    public synchronized void requestFromMain(int type, long interval, float distance, boolean needSensor, boolean indoorOnly) {
        mainRequesting = true;
        originalFusion.setIndoorMode(false);
        updateRequest(type, interval, distance, indoorOnly);

        if (needSensor) {
            SensorProxy.getInstance().updateMode(2);
        }
        ALLog.i("locprovider", "requestFromMain:" + mainRequesting + "," + subRequesting);
    }

    //关闭主进程监听
    public synchronized void removeFromMain() {
        mainRequesting = false;
        if (subRequesting) {
            originalFusion.setIndoorMode(true);
            //子空间仍在定位时，按保存的参数重新请求
            updateRequest(savedType, savedInterval, savedDistance, false);
        } else {
            stopLocation();
        }

        SensorProxy.getInstance().updateMode(0);
        ALLog.i("locprovider", "removeFromMain:" + mainRequesting + "," + subRequesting);
    }

    //设置卫星状态监听
    public void setGnssSatelliteListener(IGnssSatelliteListener callback) {
        originalFusion.setSatelliteListener(callback);
    }

    //传感器监听
    public void setSensorListener(ISensorListener sensorListener) {
        SensorProxy.getInstance().setListener(sensorListener);
    }

    public void setForeground(boolean foreground) {
        originalFusion.setForeground(foreground);
    }

    //检测状态切换及统计
    public void updateDetectState(boolean start) {

        // Starting detection pauses part of the filter and adds one count, plus one count chosen
        // by the strongest location permission held, checked fine before coarse; stopping adds a
        // single different count.
        if (start) {
            originalFusion.pauseSpecific();

            UpTunnel.addCount(100757);

            if (AmapContext.getSignalManager().getPhoneStat().hasFineLocationPermission()) {
                UpTunnel.addCount(100759);
            } else if (AmapContext.getSignalManager().getPhoneStat().hasCoarseLocationPermission()) {
                UpTunnel.addCount(100760);
            } else {
                UpTunnel.addCount(100761);
            }
        } else {
            UpTunnel.addCount(100758);
        }

    }

    //设置融合类监听
    public void setFusionListener(FusionListener callback) {
        fusionCallback = callback;
    }

    //原始数据开关：关闭时定位结果不再附加本地语义
    public void setOriginalEnabled(boolean enabled) {
        this.enabled = enabled;
    }


}

/*
 * Decides, for each incoming location, whether a fallback positioning algorithm should run, and
 * answers the caller with 1, 2 or 3. handleLocation checks a config flag, the system version, the
 * fence held by GnssPolicy and a model from TreeModelLoader keyed by fence name plus device tag,
 * then starts the algorithm through GnssAlgoManager with the fence's range, type and name. The
 * algorithm reports status codes through a LocationCallback that updates gnssActive and
 * lastFixTime or stops the run. When the fence is not enabled, network fixes are requested every
 * 3000 ms and forwarded to the manager's onUtcLocation.
 */
package com.amap.location.gnss;

import com.amap.location.gnss.algo.GnssAlgoConfig;
import com.amap.location.gnss.algo.GnssAlgoInput;
import com.amap.location.gnss.algo.LocationCallback;
import com.amap.location.gnss.algo.fence.GnssPolicy;
import com.amap.location.gnss.algo.fence.TreeModelLoader;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.TextUtils;

public class GnssFallbackController {
    private AmapHandler handler;
    private GnssAlgoManager callback;
    private GnssAlgoInput gnssSource = new GnssAlgoInput();
    private GnssPolicy gnssPolicy;
    private TreeModelLoader gnssReporter;
    private String deviceTag = "";
    private boolean running = false;
    /**
     * Set true by status 2 and false by status 1, startGnss and stopGnss; it decides both the
     * subtype rewrite and whether handleLocation can return 1.
     */
    private boolean gnssActive = false;
    /**
     * Wall-clock milliseconds that start the timeout in handleLocation; 0 means no timeout check
     * until startGnss sets it again.
     */
    private long lastFixTime;
    private boolean networkRequested = false;
    private NetworkLocationListener networkListener = new NetworkLocationListener(64) {
        @Override
        public void onLocationChanged(AmapLocationNetwork location, AmapFps fps) {
            if (location != null && location.isCorrect()) {
                // 强制传入回退算法
                if (callback != null) callback.onUtcLocation(location);
            }
        }
    };

    public GnssFallbackController(AmapLooper looper, GnssAlgoManager manager)  {
        handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
        this.callback = manager;
        gnssPolicy = new GnssPolicy(looper);
        gnssReporter = new TreeModelLoader(handler);
        LocationCallback gnssCallback = new LocationCallback() {
            @Override
            public void onResult(int statusCode, final AmapLocation location) {
                switch (statusCode) {
                    case 1:
                        // Only an active-to-inactive change restarts the clock, so repeated status
                        // 1 reports do not keep extending the timeout.
                        if (gnssActive) {
                            lastFixTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
                        }
                        gnssActive = false;
                        break;
                    case 2:
                        gnssActive = true;
                        break;
                    case 3:
                        // 单次结束
                        gnssPolicy.setInFence(true);
                        stopGnss();
                        break;
                    case 4:
                        // 彻底结束
                        stopGnss();
                        break;
                    default:
                        break;
                }
            }
        };
        gnssSource.setCallback(gnssCallback);
        initDeviceTag();
    }

    private void startGnss() {
        // Fields are reset and the algorithm is requested only on a change from stopped to
        // running; further calls just keep running true.
        if (!running) {
            gnssActive = false;
            lastFixTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            // The current fence's range, type and name are pushed into the input before it goes to
            // requestAlgo.
            gnssSource.update(gnssPolicy.getFence().range);
            gnssSource.update(gnssPolicy.getFence().type);
            gnssSource.update(gnssPolicy.getFence().name);
            if (callback != null) callback.requestAlgo(0, gnssSource);
        }
        running = true;
    }

    private void stopGnss() {
        if (running) {
            // Cancels id 0, the same id startGnss requests, and also drops any network
            // registration made for this run.
            if (callback != null) callback.cancelAlgo(0);
            gnssActive = false;
            removeNetwork();
        }
        running = false;
    }

    private void initDeviceTag() {
        String deviceMode = HeaderConfig.getDeviceMode();
        String brand = HeaderConfig.getBrand();
        // If either value is empty, deviceTag stays empty; otherwise brand "Brand" with mode
        // "Model A 1" gives "brand.model-a-1".
        if (TextUtils.isEmpty(deviceMode) || TextUtils.isEmpty(brand)) return;
        deviceMode = deviceMode.replaceAll(" ", "-");
        deviceMode = deviceMode.toLowerCase();
        brand = brand.toLowerCase();
        deviceTag = brand + "." + deviceMode;
    }

    private void requestNetwork() {
        // Guards against registering the listener twice or without a handler whose looper can
        // deliver the updates.
        if (networkRequested || handler == null) return;
        networkListener.setInterval(3000);
        networkListener.setOnlayOnline(true);
        AmapContext.getNetworkLocator().requestLocationUpdates(
                networkListener, false, handler.getLooper());
        networkRequested = true;
    }

    private void removeNetwork() {
        if (networkRequested) {
            AmapContext.getNetworkLocator().removeUpdates(networkListener);
        }
        networkRequested = false;
    }

    // 处理 lbs 定位结果
    public int handleLocation(AmapLocation location) {
        // Returns 2 when filtering is off, the system version is below 26, or there is no
        // location.
        if (!GnssAlgoConfig.filterEnabled || HeaderConfig.getSystemVersionInt() < 26
                || location == null) return 2;
        // 判断是否可以进入回退定位
        if (!gnssPolicy.updateFence(location)) {
            // Clearing lastFixTime keeps the timeout branch below from firing until startGnss
            // records a new start time.
            lastFixTime = 0;
            stopGnss();
            return 2;
        }
        // 更新并加载模型
        String path = gnssPolicy.getFence().name + "." + deviceTag;
        gnssReporter.ensureModel(gnssPolicy.getFence().name, path);
        // 没有模型就不进行回退
        if (!gnssReporter.isReady()) {
            return 2;
        }
        // 超时仍未获得定位就停止回退
        if (!gnssActive && lastFixTime != 0 && AmapContext.getPlatformStatus().getCurrentTimeMillis() - lastFixTime
                > GnssAlgoConfig.retryInterval) {
            stopGnss();
            gnssPolicy.setInFence(true);
            return 2;
        }
        startGnss();
        // 定位失败或 无效 不覆盖之前精确的定位结果
        if (gnssActive && location.getSubType() != 768) {
            location.setSubType(772);
        }
        // 需要网络定位时先请求网络
        if (!gnssPolicy.getFence().enabled) {
            requestNetwork();
            return 3;
        } else {
            if (gnssActive && gnssPolicy.getFence() != null) {
                UpTunnel.reportBlockData(100772, gnssPolicy.getFence().md5Id.getBytes());
            }
            return gnssActive ? 1 : 3;
        }
    }

}

/*
 * Watches incoming fixes for drift and, when one looks like an outlier, registers algorithm 2 with
 * the GNSS algorithm manager for at least 3 s. Results from any registered algorithm come back
 * through gnssListener, which forwards them to the listener and keeps the latest as the reference
 * for later outlier checks. onLocation records each fix as lastLocation and in a four-entry
 * history that isOutlier reads under a read-write lock. Algorithms 1 and 3 are registered and
 * cancelled through separate start and stop methods, each gated by its own config flag.
 */
package com.amap.location.fusion.param;

import com.amap.location.fusion.iod.GeoDistance;
import com.amap.location.gnss.GnssAlgoManager;
import com.amap.location.gnss.algo.GnssAlgoConfig;
import com.amap.location.gnss.algo.GnssAlgoInput;
import com.amap.location.gnss.algo.LocationCallback;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LocationFilter {
    //gnss算法管理
    private GnssAlgoManager fusion;
    /**
     * A single input object carries gnssListener for every algorithm type requested here.
     */
    private GnssAlgoInput algoCallback = new GnssAlgoInput();
    private boolean registered = false;
    private AmapLocationListener listener;
    private AmapLocation referenceLocation;
    private AmapHandler handler;
    private AmapLocation lastLocation;
    /**
     * Static, so the value is shared across instances; when true, every fix counts as an outlier.
     * The constructor loads it from cloud config for one product id only.
     */
    public static boolean keepDrift = false;
    /**
     * Holds at most four fixes, oldest first, and is guarded by rwLock.
     */
    private List<AmapLocation> recentLocations = new ArrayList<>();
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    private LocationCallback gnssListener = new LocationCallback() {
        @Override
        public void onResult(int gnssResult, AmapLocation amapLocation) {
            if (amapLocation == null) {
                return;
            }

            //给业务层回调
            if (listener != null) {
                listener.onLocationChanged(amapLocation);
            }

            // Stored after the callback so that isOutlier compares later fixes against the most
            // recent algorithm output.
            referenceLocation = amapLocation;

            ALLog.i("gnssloc", "agnss soft:" + TextUtils.getLocationLog(amapLocation));
        }
    };


    public LocationFilter(GnssAlgoManager fusion, AmapLocationListener listener, AmapLooper looper) {
        this.listener = listener;
        this.fusion = fusion;
        algoCallback.setLocationCallback(gnssListener);
        handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
        if (HeaderConfig.getProductId() == 8) {
            keepDrift = AmapCloudManager.getInstance().getCloud(
                    "KeepAlgoDrift", keepDrift);
        }
    }

    /**
     * 判断当前定位是否为漂移点
     */
    private boolean isOutlier(AmapLocation location) {
        if (keepDrift) {
            return true;
        }
        if (!AmapLocation.isLocationCorrect(location) || !AmapLocation.isLocationCorrect(lastLocation)) {
            return false;
        }
        // Speeds are converted from m/s to km/h; for example, 2.5 m/s is 9 km/h, so two fixes at
        // that speed stop at the next check as not outliers.
        float fSpeed = location.getSpeed() * 3.6f, fLastSpeed = lastLocation.getSpeed() * 3.6f;
        if (-1 <= fSpeed && fSpeed <= 10 && -1 <= fLastSpeed && fLastSpeed <= 10) {
            return false;
        }
        long lInterval = location.getLocationUtcTime() - lastLocation.getLocationUtcTime();
        // The config value is in seconds and the fix times are in milliseconds.
        if (lInterval > (GnssAlgoConfig.gltValue * 1000)) {
            return true;
        }
        if (fSpeed < -1) {
            return true;
        }
        if (fSpeed > GnssAlgoConfig.dmsValue && Math.abs(calcSpeedKmh(location, lastLocation) - (fSpeed + fLastSpeed) / 2.0) > GnssAlgoConfig.dmOs) {
            return true;
        }
        if (Math.abs(fSpeed - fLastSpeed) > GnssAlgoConfig.lowJumpScore) {
            return true;
        }
        if (Math.abs(calcSpeedKmh(location, lastLocation) - (fSpeed + fLastSpeed) / 2.0) > GnssAlgoConfig.carrierJumpScore && isStableRecent()) {
            return true;
        }
        // The remaining checks compare against the last algorithm result, so they need it to be
        // valid.
        if (!AmapLocation.isLocationCorrect(referenceLocation)) {
            return false;
        }
        // Starts at 3000, so only a cached fix within 2000 ms of the reference can replace it, and
        // the nearest one wins. For example, fixes 1500 ms and 400 ms away pick the 400 ms one; if
        // none qualifies, the value stays 3000 and the check below returns false.
        long similarTimestamp = 3000;
        AmapLocation similarLocation = location;
        //在缓存点中找与参考点时间最接近的一个
        rwLock.readLock().lock();
        try {
            for (AmapLocation loc : recentLocations) {
                long intervalWithReferenceLocation = Math.abs(loc.getLocationUtcTime() - referenceLocation.getLocationUtcTime());
                if (intervalWithReferenceLocation > 2000) {
                    continue;
                }
                if (intervalWithReferenceLocation >= similarTimestamp) {
                    continue;
                }
                similarTimestamp = intervalWithReferenceLocation;
                similarLocation = loc;
            }
        } finally {
            rwLock.readLock().unlock();
        }

        if (similarTimestamp > 2000) {
            return false;
        }
        float scoreSpeed = referenceLocation.getSpeed() * 3.6f;
        // A speed within 20 km/h of the reference means the algorithm agrees, so the fix is not an
        // outlier.
        if (Math.abs(similarLocation.getSpeed() * 3.6f - scoreSpeed) <= 20) {
            return false;
        }

        // A reference with speed accuracy under 20 km/h and enough satellites is taken as
        // reliable, and the fix counts as an outlier.
        int satUsedCount = referenceLocation.getOptAttrInt("satunms", -1);
        float locationBigVA = referenceLocation.getSpeedAccuracyMetersPerSecond() * 3.6f;
        if (locationBigVA < 20 && satUsedCount >= GnssAlgoConfig.minSatCount) {
            return true;
        }
        double chipSpeedAccom = referenceLocation.getOptAttrDouble("chipSpeedConfidence", -1) * 3.6f;
        if (chipSpeedAccom < 0) {
            return false;
        }
        // Guards the division below against zero; for example, a chip confidence of 90 km/h over
        // an accuracy of 20 km/h gives 4.5, which is above 4.
        if (locationBigVA == 0) {
            return false;
        }
        if (chipSpeedAccom / locationBigVA > 4) {
            //芯片速度置信度远大于速度精度
            return true;

        }
        return false;
    }

    private double calcSpeedKmh(AmapLocation newer, AmapLocation older) {
        // Integer division truncates to whole seconds: 1500 ms becomes 1 s, and 800 ms becomes 0,
        // which returns Float.MAX_VALUE instead of dividing.
        long s = Math.abs((newer.getLocationUtcTime() - older.getLocationUtcTime()) / 1000);
        return s == 0 ? Float.MAX_VALUE : GeoDistance.distanceMeters(newer.getLongitude(), newer.getLatitude(), older.getLongitude(), older.getLatitude()) / s * 3.6;
    }

    /**
     * Appends the fix and evicts the oldest beyond four, making a sliding window of the latest
     * fixes.
     */
    private void addRecent(AmapLocation location) {
        rwLock.writeLock().lock();
        try {
            recentLocations.add(location);
            if (recentLocations.size() > 4) {
                recentLocations.remove(0);
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Needs four points to get three consecutive segment speeds; the history is steady when each
     * speed is within 20 km/h of their mean. For example, 50, 60 and 70 average 60, so it is
     * steady.
     */
    private boolean isStableRecent() {
        if (recentLocations.size() < 4) {
            return false;
        }
        rwLock.readLock().lock();
        try {
            double speedSum = 0;
            double speedA = calcSpeedKmh(recentLocations.get(3), recentLocations.get(2));
            double speedB = calcSpeedKmh(recentLocations.get(2), recentLocations.get(1));
            double speedC = calcSpeedKmh(recentLocations.get(1), recentLocations.get(0));
            speedSum += speedA;
            speedSum += speedB;
            speedSum += speedC;
            double speedAvg = speedSum / 3.0;
            if (Math.abs(speedA - speedAvg) > 20) {
                return false;
            }
            if (Math.abs(speedB - speedAvg) > 20) {
                return false;
            }
            if (Math.abs(speedC - speedAvg) > 20) {
                return false;
            }
            return true;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    //注册类型3的算法
    public void startAgnss() {
        // When the flag is off, both startAgnss and stopAgnss do nothing.
        if (!GnssAlgoConfig.threeDmaEnabled) {
            return;
        }
        fusion.requestAlgo(3, algoCallback);
    }

    //注销类型3的算法
    public void stopAgnss() {
        if (!GnssAlgoConfig.threeDmaEnabled) {
            return;
        }
        fusion.cancelAlgo(3);
    }

    /**
     * 注册类型1的算法
     */
    public void startLocating() {
        // registered prevents a second type 1 request; it becomes true even when fusion is null.
        if (!GnssAlgoConfig.softMode) {
            return;
        }
        if (!registered && fusion != null) {
            fusion.requestAlgo(1, algoCallback);
        }
        registered = true;
    }

    public void stopLocating() {
        if (!GnssAlgoConfig.softMode) {
            return;
        }
        if (registered && fusion != null) {
            fusion.cancelAlgo(1);
        }
        registered = false;
    }


    /**
     * Acts only when drift handling is on and a manager exists, and starts the manager on every
     * fix. An outlier registers type 2 and restarts the 3 s timer; a normal fix inside that window
     * requests type 2 again without extending the timer.
     */
    public void onLocation(AmapLocation location) {
        if (!GnssAlgoConfig.driftEnabled) {
            return;
        }
        if (fusion != null) {
            fusion.start();

            if (isOutlier(location)) {
                fusion.requestAlgo(2, algoCallback);
                if (handler != null) {
                    handler.removeCallbacks(delayTask);
                    handler.postDelayed(delayTask, 3000);
                    delayPending = true;
                }
            } else if (delayPending) {
                //延迟期间继续使用算法结果
                fusion.requestAlgo(2, algoCallback);
            }

            // Updated after the check so that the next call compares its fix with this one.
            lastLocation = location;
            addRecent(location);
        }
    }

    private boolean delayPending;
    /**
     * Cancels type 2 once 3 s pass without a new outlier, and clears delayPending.
     */
    private Runnable delayTask = new Runnable() {
        @Override
        public void run() {
            if (fusion != null) {
                //3秒到期后注销
                fusion.cancelAlgo(2);
            }
            delayPending = false;
        }
    };

    /**
     * Only removes the pending timer; it neither cancels type 2 nor clears delayPending.
     */
    public void cancelDelay() {
        if (handler != null) {
            handler.removeCallbacks(delayTask);
        }
    }
}

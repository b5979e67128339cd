/*
 * Builds a periodic snapshot of why precise positioning is or is not available: a location type, a
 * GNSS error reason, a satellite summary, a permission bitmask and a device-switch bitmask. Fixes,
 * sub-locations and vendor feedback arrive through the onSet methods. These only record the latest
 * type, its timestamp and the last metal-interference time. After start, the mProducer runnable
 * runs on the work-looper handler, first after 3 s and then every 5 s. It combines those fields
 * with live signal and MessageCenter state into a LocationGuarderStatus, stores it for
 * getGuarderStatus and hands it to the listener. stop unregisters the scene listener and cancels
 * the pending run.
 */
package com.amap.location.support.guard;

import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.app.MessageCenterListener;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.gnssblockstate.GnssBlockState;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.openspace.OpenSpaceDetectorProxy;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;
import com.amap.location.type.location.LocationMatch;

import java.util.List;

public class LocationGuarder {

    private static final String TAG = "LocationGuarder";

    private static final Object sLock = new Object();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile LocationGuarder sInstance = null;

    /**
     * Handler on the work looper. Every mProducer run executes and reschedules itself here.
     */
    private final AmapHandler mHandler;

    /**
     * Checked by every onSet method and at the top of each producer run. start and stop flip it
     * under the instance lock.
     */
    private volatile boolean mStart;

    private LocationGuarderListener mLocationGuarderListener;

    /**
     * Last classified location type. The producer uses it only within 5 s of mLocationUpdateTime;
     * after that it reports TYPE_NONE.
     */
    private int mTypeCode = LocationGuarderStatus.TYPE_NONE;

    private long mLocationUpdateTime;

    /**
     * Zero means no metal interference is pending. It is set from vendor feedback and reset to 0
     * whenever the producer sees a GNSS-class type.
     */
    private long mLastMetalDistrubHappenedTime;

    /**
     * Stays null until the first producer run, about 3 s after start.
     */
    private LocationGuarderStatus mCurrentLocationGuarderStatus;

    private final OpenSpaceDetectorProxy mOpenSpaceDetector;

    /**
     * Exclusive upper bound used by isLinkWeak. start refreshes it from the cloud setting
     * weak_linkscore, passing 20 as the fallback.
     */
    private int mWeakLinkScore = 20;

    /**
     * Double-checked locking: only the first callers take sLock, and later calls return the
     * volatile field directly.
     */
    public static LocationGuarder getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new LocationGuarder();
                }
            }
        }
        return sInstance;
    }

    private LocationGuarder() {
        mHandler = AmapContext.getHandlerThreadManager().createHandler(AmapContext.getWorkLooper(), null);
        mOpenSpaceDetector = new OpenSpaceDetectorProxy();
        ALLog.i(TAG, "con");
    }

    /**
     * Calling start again while running does nothing, so the listener passed the second time is
     * ignored.
     */
    public synchronized void start(LocationGuarderListener listener) {
        if (mStart) {
            return;
        }
        mStart = true;
        mLocationGuarderListener = listener;
        mWeakLinkScore = AmapCloudManager.getInstance().getCloud("weak_linkscore", 20);
        // Clearing any queued run before posting keeps a single producer chain. Without it, a run
        // that rescheduled itself during stop would coexist with the new one.
        mHandler.removeCallbacks(mProducer);
        mHandler.postDelayed(mProducer, 3 * 1000);

        // Pushes the current scene first, because the registered listener only reports later scene
        // changes.
        mOpenSpaceDetector.sceneChanged(MessageCenter.getScene());
        MessageCenter.addStatListener(mMessageCenterListener);

        ALLog.s(TAG, "start");
    }

    /**
     * Leaves the listener and the last status in place. A run already past its mStart check still
     * reschedules itself, but that queued run returns at once.
     */
    public synchronized void stop() {
        if (!mStart) {
            return;
        }
        mStart = false;
        MessageCenter.removeStatListener(mMessageCenterListener);
        mHandler.removeCallbacks(mProducer);
        ALLog.s(TAG, "stop");
    }

    /**
     * While the HD type is fresh, it is held for 2.5 s against other providers. Every location
     * still reaches the open-space detector.
     */
    public void onSetLocation(AmapLocation location) {
        if (!mStart || location == null) {
            return;
        }
        long time = AmapContext.getPlatformStatus().getCurrentTimeMillis();

        // 双系统定位类型在2.5s内不被其他定位覆盖
        if (mTypeCode != LocationGuarderStatus.TYPE_GNSS_HD ||
                time - mLocationUpdateTime > 2500) {
            // Buckets by provider and accuracy in metres. For example, gps with accuracy 30 fails
            // the < 10 test and passes < 50, giving TYPE_GNSS_BUILDING; network with accuracy 600
            // gives TYPE_NETWORK_DISTRICT.
            if ("gps".equals(location.getProvider())) {
                if (location.getAccuracy() < 10) {
                    mTypeCode = LocationGuarderStatus.TYPE_GNSS_SD;
                } else if (location.getAccuracy() < 50) {
                    mTypeCode = LocationGuarderStatus.TYPE_GNSS_BUILDING;
                } else if (location.getAccuracy() < 500) {
                    mTypeCode = LocationGuarderStatus.TYPE_GNSS_COMMUNITY;
                } else {
                    mTypeCode = LocationGuarderStatus.TYPE_GNSS_DISTRICT;
                }
            } else if ("indoor".equals(location.getProvider())) {
                mTypeCode = LocationGuarderStatus.TYPE_INDOOR;
            } else if ("network".equals(location.getProvider())) {
                if (location.getAccuracy() < 50) {
                    mTypeCode = LocationGuarderStatus.TYPE_NETWORK_BUILDING;
                } else if (location.getAccuracy() < 500) {
                    mTypeCode = LocationGuarderStatus.TYPE_NETWORK_COMMUNITY;
                } else {
                    mTypeCode = LocationGuarderStatus.TYPE_NETWORK_DISTRICT;
                }
            } else {
                // Covers any other provider string, including null, since the equals calls are
                // made on the literals.
                mTypeCode = LocationGuarderStatus.TYPE_UNKNOW;
            }
            // Refreshed only when a classification happens, so a held HD type keeps the timestamp
            // from its sub-location.
            mLocationUpdateTime = time;
        }

        mOpenSpaceDetector.updateStatus(location);
    }

    /**
     * Only the two RTK sub-location types change state; they set the HD type and restart its 2.5 s
     * hold. Other types are ignored.
     */
    public void onSetSubLocation(Location location) {
        if (!mStart || location == null) {
            return;
        }

        // 子定位类型 14/15 视为双系统
        if (location.getType() == Location.Type.RTK || location.getType() == Location.Type.RTK_FRONT_FUSION) {
            mTypeCode = LocationGuarderStatus.TYPE_GNSS_HD;
            mLocationUpdateTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        }
    }

    /**
     * Any feedback containing the substring "chp:5" records the current time as a
     * metal-interference event; other feedback is ignored.
     */
    public void onSetManuFeedback(String feedback) {
        if (!mStart || feedback == null) {
            return;
        }
        if (feedback.contains("chp:5")) {
            mLastMetalDistrubHappenedTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        }
    }

    public LocationGuarderStatus getGuarderStatus() {
        return mCurrentLocationGuarderStatus;
    }

    public boolean isOpenSpace() {
        return mOpenSpaceDetector.isOpenSpace();
    }

    /**
     * Runs on mHandler, first 3 s after start and then 5 s after each run finishes. Each run
     * computes all fields from scratch.
     */
    public Runnable mProducer = new Runnable() {
        @Override
        public void run() {
            // Returning without rescheduling is what ends the chain after stop.
            if (!mStart) {
                return;
            }

            long time = AmapContext.getPlatformStatus().getCurrentTimeMillis();

            // 5s有效期
            int type = LocationGuarderStatus.TYPE_NONE;
            int gnssErrorCode = LocationGuarderStatus.GNSS_ERROR_UNKNOW;

            int satelliteCode = getSatelliteCode();

            // If no type was recorded in the last 5 s, type stays TYPE_NONE and the error stays
            // UNKNOW, so the reason chain below decides the error.
            if (time - mLocationUpdateTime < 5 * 1000) {
                type = mTypeCode;
                // TYPE_GNSS_HD修订为北斗流程
                if (type == LocationGuarderStatus.TYPE_GNSS_HD &&
                        satelliteCode == LocationGuarderStatus.SATELLITE_BEIDOU_FIX) {
                    type = LocationGuarderStatus.TYPE_BEIDOU_HD;
                }

                // TYPE_GNSS_SD修订为北斗流程
                if (type == LocationGuarderStatus.TYPE_GNSS_SD &&
                        satelliteCode == LocationGuarderStatus.SATELLITE_BEIDOU_FIX) {
                    type = LocationGuarderStatus.TYPE_BEIDOU_SD;
                }

                // The range 100 up to but not including 400 covers the HD, SD, converged GNSS and
                // indoor (300) types, but no network type. Any of these counts as having GNSS, and
                // clearing the metal time stops an older interference report from resurfacing
                // later.
                if (type >= LocationGuarderStatus.TYPE_BEIDOU_HD
                        && type < LocationGuarderStatus.TYPE_NETWORK_BUILDING) {
                    gnssErrorCode = LocationGuarderStatus.GNSS_ERROR_NONE;
                    mLastMetalDistrubHappenedTime = 0;
                }
            }

            // 权限
            int auth = 0;
            // Each permission adds a distinct power-of-two bit at most once, so the sum equals a
            // bitwise OR. For example, location, fine and storage permissions give 1 + 2 + 32 =
            // 35.
            boolean per = AmapContext.getSignalManager().getPhoneStat().hasLocationPermission();
            if (per) {
                auth += LocationGuarderStatus.AUTH_LOCATION;
            }
            boolean fine = !AmapContext.getSignalManager().getPhoneStat().isLocationDim();
            if (fine) {
                auth += LocationGuarderStatus.AUTH_LOCATION_FINE;
            }

            if (AmapContext.getSignalManager().getBluetooth().hasBluetoothPermission()) {
                auth += LocationGuarderStatus.AUTH_BLUETOOTH;
            }

            if (AmapContext.getSignalManager().getPhoneStat().hasReadPhoneStatePermission()) {
                auth += LocationGuarderStatus.AUTH_PHONE;
            }

            if (AmapContext.getSignalManager().getPhoneStat().hasStoragePermission()) {
                auth += LocationGuarderStatus.AUTH_STORAGE;
            }

            // 硬件
            int dev = 0;
            if (AmapContext.getSignalManager().getPhoneStat().isLocationOn()) {
                dev += LocationGuarderStatus.DEV_LOCATION;
            }

            if (AmapContext.getSignalManager().getWifi().isWifiEnabled()) {
                dev += LocationGuarderStatus.DEV_WIFI;
            }

            if (AmapContext.getSignalManager().getBluetooth().isBluetoothOn()) {
                dev += LocationGuarderStatus.DEV_BLUETOOTH;
            }

            if (AmapContext.getSignalManager().getPhoneStat().isAirplaneModeOn()) {
                dev += LocationGuarderStatus.DEV_AIRMODE;
            }

            // 网络连接类型：2 WIFI，1 移动网络
            int connectType = AmapContext.getSignalManager().getTelephony().getNetworkCoarseType();
            // 2 means connected over Wi-Fi and 1 means mobile. Any other value adds neither bit.
            if (connectType == 2) {
                dev += LocationGuarderStatus.DEV_CONNECTED_WIFI;
            }
            if (connectType == 1) {
                dev += LocationGuarderStatus.DEV_CONNECTED_MOBILE;
            }

            // 屏幕状态
            if (AmapContext.getSignalManager().getPhoneStat().isScreenOn()) {
                // DEV_LOCK is added when the screen is on.
                dev += LocationGuarderStatus.DEV_LOCK;
            }

            if (MessageCenter.onForeground()) {
                dev += LocationGuarderStatus.DEV_FOREGROUND;
            }

            // 弱环境拿到准确定位为止
            if (gnssErrorCode != LocationGuarderStatus.GNSS_ERROR_NONE) {
                // Checks run in priority order and the first match wins; if none matches, the
                // error stays UNKNOW (0). For example, with both permissions, the location switch
                // on and "chp:5" feedback 30 s ago, the result is -401 even if a tunnel match also
                // exists.
                if (!per) {
                    gnssErrorCode = LocationGuarderStatus.GNSS_ERROR_PER_LAKE;
                } else if (!fine) {
                    gnssErrorCode = LocationGuarderStatus.GNSS_ERROR_PER_COARSE;
                } else if ((dev & LocationGuarderStatus.DEV_LOCATION) == 0) {
                    gnssErrorCode = LocationGuarderStatus.GNSS_ERROR_DEV_SWITCH;
                } else if (isDistrubMetal(time)) {
                    gnssErrorCode = LocationGuarderStatus.GNSS_ERROR_WEAK_DISTURB_METAL;
                } else if (isDistrubArea()) {
                    gnssErrorCode = LocationGuarderStatus.GNSS_ERROR_WEAK_DISTURB_AREA;
                } else if (isRoadTunnel(time)) {
                    gnssErrorCode = LocationGuarderStatus.GNSS_ERROR_WEAK_ENV_TUNNEL;
                } else if (isUnderPark(time)) {
                    gnssErrorCode = LocationGuarderStatus.GNSS_ERROR_WEAK_ENV_UNDERPARK;
                } else if (isLinkWeak(time)) {
                    gnssErrorCode = LocationGuarderStatus.GNSS_ERROR_WEAK_ENV_LINK;
                } else if (isIndoor()) {
                    gnssErrorCode = LocationGuarderStatus.GNSS_ERROR_WEAK_ENV_INDOOR;
                } else if (isSystemException()) {
                    gnssErrorCode = LocationGuarderStatus.GNSS_ERROR_WEAK_SYSTEM_EXCEPTION;
                }
            }

            // A new object is built on each run rather than mutating the old one, so a status
            // already handed out is not changed by later runs.
            mCurrentLocationGuarderStatus = new LocationGuarderStatus(time, type, gnssErrorCode,
                    satelliteCode, auth, dev);
            // Reads the field once so the null check and the call see the same listener.
            LocationGuarderListener locationGuarderListener = mLocationGuarderListener;
            if (locationGuarderListener != null) {
                locationGuarderListener.onStatusChanged(mCurrentLocationGuarderStatus);
            }
            UpTunnel.addCount(102408);
            // The 5 s interval counts from the end of this run, so runs drift by their own
            // execution time.
            mHandler.postDelayed(mProducer, 5000);
        }

        // True when the last road match has link type 4 and is under 5 s old. The gate before it
        // passes only when the indoor value is 0, or when it is 1 with confidence above 50.
        private boolean isRoadOverhead(long time) {
            if (MessageCenter.getIod() != 0 && !(MessageCenter.getIod() == 1
                    && MessageCenter.getIodConfidence() > 50)) {
                return false;
            }
            return MessageCenter.getLastLocationMatch() != null
                    && MessageCenter.getLastLocationMatch().getLinkType() == 4
                    && (time - MessageCenter.getLastLocationMatch().getLocationUtcTime()) < 5 * 1000;
        }

        // Same gate and 5 s freshness as isRoadOverhead, but matches link type 2.
        private boolean isRoadTunnel(long time) {
            if (MessageCenter.getIod() != 0 && !(MessageCenter.getIod() == 1
                    && MessageCenter.getIodConfidence() > 50)) {
                return false;
            }
            return MessageCenter.getLastLocationMatch() != null
                    && MessageCenter.getLastLocationMatch().getLinkType() == 2
                    && (time - MessageCenter.getLastLocationMatch().getLocationUtcTime()) < 5 * 1000;
        }

        /**
         * 路网信任度弱
         * (0 < linkScore < 云控阈值)
         *
         * @param time 当前时间 utc ms
         * @return true 为命中
         */
        private boolean isLinkWeak(long time) {
            // Hits only for a score strictly between 0 and the threshold, on a match under 5 s
            // old. With the threshold at 20, a score of 15 hits, while 0 or 20 does not.
            LocationMatch locationMatch = MessageCenter.getLastLocationMatch();
            boolean result = locationMatch != null
                    && (time - locationMatch.getLocationUtcTime()) < 5 * 1000
                    && locationMatch.getLinkScore() > 0
                    && locationMatch.getLinkScore() < mWeakLinkScore;
            return result;
        }

        /**
         * 停车场内
         * (最近定位带有parkInfo)
         *
         * @param time 当前时间 utc ms
         * @return true 为命中
         */
        private boolean isUnderPark(long time) {
            // Same indoor gate as the road checks, but the last location must carry "parkInfo" and
            // be at most 3 s old, inclusive, unlike the 5 s exclusive windows elsewhere.
            if (MessageCenter.getIod() != 0 && !(MessageCenter.getIod() == 1
                    && MessageCenter.getIodConfidence() > 50)) {
                return false;
            }

            return MessageCenter.getLastLocation() != null
                    && MessageCenter.getLastLocation().has("parkInfo")
                    && (time - MessageCenter.getLastLocation().getLocationUtcTime()) <= 3 * 1000;
        }

        /**
         * 室内环境
         * (IS室内 && 室内score > 50)
         *
         * @return true 为命中
         */
        private boolean isIndoor() {
            // Same condition as the second half of the road-check gate: the indoor value is 1 and
            // the confidence is above 50.
            return MessageCenter.getIod() == 1 && MessageCenter.getIodConfidence() > 50;
        }

        /**
         * 干扰区域内
         *
         * @return true 为命中
         */
        private boolean isDistrubArea() {
            // getSubBlockState returns NOT_BLOCK unless the main state is in block, so this can
            // only hit while blocked by reasons 2 or 3.
            return GnssBlockState.getSubBlockState() == GnssBlockState.BLOCK_BY_GNSS_RESTRICTOR
                    || GnssBlockState.getSubBlockState() == GnssBlockState.BLOCK_BY_GNSS_AS;
        }

        /**
         * 设备中间金属，一分钟内
         *
         * @param time 当前时间 utc ms
         * @return true 为命中
         */
        private boolean isDistrubMetal(long time) {
            // The zero check keeps a reset timestamp from matching. The window is 60 s, so an
            // event 59 s ago hits and one 60 s ago does not.
            return mLastMetalDistrubHappenedTime > 0 && ((time - mLastMetalDistrubHappenedTime) < 60 * 1000);
        }

        /**
         * 内部评估
         * 开阔空间检测结果
         *
         * @return true 为命中
         */
        private boolean isSystemException() {
            // Delegates to the open-space detector, which is fed every location and each scene
            // change.
            return mOpenSpaceDetector.isOpenSpace();
        }

        // A null or empty list yields SATELLITE_NULL. Null entries are skipped and do not count.
        private int getSatelliteCode() {
            int satelliteCode = LocationGuarderStatus.SATELLITE_NULL;
            List<AmapSatellite> satelliteList = AmapContext.getSignalManager().getGnss().getAmapSatellites();
            if (satelliteList == null || satelliteList.size() <= 0) {
                return satelliteCode;
            }
            int gtCount = 0; //> 0
            int gt20Count = 0; // > 20
            boolean isInFix = false;
            boolean isBeidouInFix = false;
            // Counts satellites with CN0 above 0 and above 20. The loop stops at the first
            // system-5 satellite used in a fix, leaving the counts partial, but they are not
            // consulted in that case.
            for (AmapSatellite s : satelliteList) {
                if (s == null) {
                    continue;
                }
                if (s.getCn0() > 0) {
                    gtCount++;
                    if (s.getCn0() > 20) {
                        gt20Count++;
                    }
                }
                if (s.isUsedInFix()) {
                    isInFix = true;
                    // 系统类型 5 为北斗
                    if (s.getSystemType() == 5) {
                        isBeidouInFix = true;
                        break;
                    }
                }
            }
            // The first matching rule wins. For example, 6 satellites with CN0 above 0, only 3 of
            // them above 20 and none used in a fix give SATELLITE_WEAK; 2 above 0 give
            // SATELLITE_PHANTOM.
            if (isBeidouInFix) {
                satelliteCode = LocationGuarderStatus.SATELLITE_BEIDOU_FIX;
            } else if (isInFix) {
                satelliteCode = LocationGuarderStatus.SATELLITE_FIX;
            } else if (gtCount == 0) {
                satelliteCode = LocationGuarderStatus.SATELLITE_NONE;
            } else if (gtCount < 4) {
                satelliteCode = LocationGuarderStatus.SATELLITE_PHANTOM;
            } else if (gt20Count < 4) {
                satelliteCode = LocationGuarderStatus.SATELLITE_WEAK;
            } else {
                satelliteCode = LocationGuarderStatus.SATELLITE_STRONG;
            }
            return satelliteCode;
        }
    };

    /**
     * Registered only while started, so scene changes reach the open-space detector just between
     * start and stop.
     */
    private MessageCenterListener mMessageCenterListener = new MessageCenterListener() {

        @Override
        public long getAction() {
            return 2L;
        }

        @Override
        public void onChange(int action) {
            // 2: 场景变化
            if (action == 2) {
                // Only action 2 is handled; any other action value is ignored.
                mOpenSpaceDetector.sceneChanged(MessageCenter.getScene());
            }
        }
    };

}

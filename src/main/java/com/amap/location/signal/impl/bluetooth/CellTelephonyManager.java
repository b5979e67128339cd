/*
 * Reads cell-tower and mobile-network state from Android's TelephonyManager and
 * ConnectivityManager and reports it to a single AmapCellListener. Cell updates arrive three ways:
 * the PhoneStateListener's cell-location and cell-info callbacks, and on API 29+ the
 * CellInfoCallback that answers requestCellUpdate. All three share lastCellUpdateTime as a 500 ms
 * throttle, then build the list with findCellLocation and buildCellList on an executor thread and
 * send it to the listener and to IcecreamHostUtils. Signal-strength callbacks cache the latest
 * SignalStrength, which buildCellList later feeds into CellLocation parsing. addCellStatusListener
 * succeeds only once the PhoneStateListener exists.
 */
package com.amap.location.signal.impl.bluetooth;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.amap.location.signal.impl.helper.CellWifiParser;
import com.amap.location.signal.impl.helper.PermissionChecker;
import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.signal.impl.helper.ThreadHelper;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.icecream.IcecreamHostUtils;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.cell.AmapCellListener;
import com.amap.location.support.signal.cell.ITelephonyManager;
import com.amap.location.support.util.ThreadUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CellTelephonyManager implements ITelephonyManager {

    //电话管理器
    private TelephonyManager telephonyManager;

    //ConnectivityManager，用于获取网络连接状态
    private ConnectivityManager connectivityManager;

    //基站信号监听器
    private PhoneStateListener phoneStateListener;

    //基站监听器
    private AmapCellListener cellListener;

    // 最后更新的时间，单位毫秒
    private long lastCellUpdateTime = 0;

    //api 29获取基站信息的回调
    private TelephonyManager.CellInfoCallback cellInfoCallback;

    //缓存的基站信号强度
    private SignalStrength signalStrength;

    //开关，用于控制是否优先使用新的API获取基站信息
    private boolean priorityNewApi = false;

    /**
     * On API 29+ the CellInfoCallback is built once here so requestCellUpdate can reuse it. The
     * PhoneStateListener is built either now or later on the work looper. The cloud switch
     * sys_priorityNewApi is read last, with false as the default.
     */
    public CellTelephonyManager() {
        //获取系统服务
        telephonyManager = SystemServices.getTelephonyManager();
        connectivityManager = SystemServices.getConnectivityManager();
        //高版本获取基站信息监听
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            cellInfoCallback = new TelephonyManager.CellInfoCallback() {
                @Override
                public void onCellInfo(List<CellInfo> list) {
                    //频率保护
                    if (AmapContext.getPlatformStatus().
                            getCurrentTimeMillis() - lastCellUpdateTime < 500L) {
                        // Throttle shared with CellStateListener: an update at 1000 ms sets
                        // lastCellUpdateTime, so one at 1400 ms (400 < 500) is dropped and one at
                        // 1600 ms is processed.
                        return;
                    }
                    lastCellUpdateTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
                    // This callback already runs on the executor given to requestCellInfoUpdate,
                    // so the list is built here without another hand-off.
                    CellLocation location = findCellLocation(list);
                    List<AmapCell> cellList = buildCellList(list, location);
                    if (null != cellList && cellList.size() > 0 && null != cellListener ) {
                        cellListener.onCellInfoChanged(cellList);
                        // Only non-empty lists are reported; buildCellList returns an empty list
                        // rather than null when nothing parses.
                        IcecreamHostUtils.sendSignal(2L, new Object[]{cellList});// 发送到Icecream
                    }
                }
            };
        }
        //当前线程没有Looper时，在工作线程中创建监听器
        if (null ==
                AmapContext.getHandlerThreadManager().getMyLooperObject()) {
            // PhoneStateListener's no-argument constructor uses the calling thread's Looper. When
            // the caller has none, the listener is built by a task posted to the work looper.
            // Until that task runs, phoneStateListener is null and addCellStatusListener returns
            // false.
            AmapContext.getHandlerThreadManager()
                    .createHandler(AmapContext.getWorkLooper(), null)
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            phoneStateListener = new CellStateListener();
                        }
                    });
        } else {
            phoneStateListener = new CellStateListener();
        }
        // findCellLocation consults this flag on every call.
        priorityNewApi = AmapCloudManager.getInstance().getCloud("sys_priorityNewApi", priorityNewApi);
    }

    //内部类，用于监听基站变化
    private class CellStateListener extends PhoneStateListener {
        /**
         * The throttle check and timestamp update stay on the callback thread, so a burst is
         * filtered before anything is queued. Only the getAllCellInfo call and the parsing move to
         * ThreadHelper's executor.
         */
        @Override
        public void onCellLocationChanged(final CellLocation location) {
            //频率保护，单位为毫秒
            if (AmapContext.getPlatformStatus().
                    getCurrentTimeMillis() - lastCellUpdateTime < 500L) {
                return;
            }
            lastCellUpdateTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            //切换到后台线程执行任务
            ThreadHelper.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Stays null if getAllCellInfo throws. buildCellList then reports only the
                    // cells parsed from the CellLocation passed to this callback.
                    List<CellInfo> cellInfos = null;
                    //获取小区信息
                    try {
                        cellInfos = telephonyManager.getAllCellInfo();
                    } catch (SecurityException e) {
                        ALLog.w("syscellprd", "",e);
                    } catch (Exception e) {
                        ALLog.w("syscellprd", "",e);
                    }
                    List<AmapCell> cellList = buildCellList(cellInfos, location);
                    //上报小区信息
                    if (null != cellList && cellList.size() > 0 && null != cellListener) {
                        cellListener.onCellInfoChanged(cellList);
                        IcecreamHostUtils.sendSignal(2L, new Object[]{cellList}); // 发送到Icecream
                    }
                }
            });
        }

        @Override
        public void onDataConnectionStateChanged(int state) {
            if (null != cellListener) {
                cellListener.onDataConnectionStateChanged();
            }
        }

        /**
         * The cache is written before the null and listener checks, so buildCellList can use the
         * latest value even while no listener is set.
         */
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            //缓存
            CellTelephonyManager.this.signalStrength = signalStrength;
            if (null == signalStrength) {
                return;
            }
            int gsmDbm;
            int cdmaDbm;
            int lteDbm;
            try {
                if (null == cellListener) {
                    return;
                }
                int gsmAsu = signalStrength.getGsmSignalStrength();
                // An ASU of 99 is passed on as Integer.MAX_VALUE instead of being converted; other
                // values go through CellWifiParser.asuToDbm.
                gsmDbm = gsmAsu == 99 ? Integer.MAX_VALUE : CellWifiParser.asuToDbm(gsmAsu);
                cdmaDbm = signalStrength.getCdmaDbm();
                // 99 is what the listener receives for LTE whenever the reflective read is skipped
                // (API 29+) or fails.
                lteDbm = 99;
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                    try {
                        // getLteDbm is looked up by reflection on each callback. Any failure is
                        // logged and leaves 99.
                        Method getLteDbmMethod = SignalStrength.class.getDeclaredMethod("getLteDbm");
                        lteDbm = (int) getLteDbmMethod.invoke(signalStrength);
                    } catch (Exception e) {
                        ALLog.d(e);
                    }
                }
                cellListener.onSignalStrengthsChanged(gsmDbm, cdmaDbm, lteDbm);
            } catch (Exception e) {
                // The outer catch keeps a failing getter or listener from propagating into the
                // telephony callback.
                ALLog.d(e);
            }
        }

        /**
         * Unlike onCellLocationChanged, the CellInfo list arrives with the callback, so the
         * executor task only looks up the CellLocation and parses.
         */
        @Override
        public void onCellInfoChanged(final List<CellInfo> cellInfos) {
            //频率保护
            if (AmapContext.getPlatformStatus().
                    getCurrentTimeMillis() - lastCellUpdateTime < 500L) {
                return;
            }
            lastCellUpdateTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            //切换到后台线程执行任务
            ThreadHelper.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    CellLocation location = findCellLocation(cellInfos);
                    //上报小区信息
                    List<AmapCell> cellList = buildCellList(cellInfos, location);
                    if (null != cellList && cellList.size() > 0 && null != cellListener) {
                        cellListener.onCellInfoChanged(cellList);
                        IcecreamHostUtils.sendSignal(2L, new Object[]{cellList});// 发送到Icecream
                    }
                }
            });
        }
    }


    /**
     * Returns the CellLocation to merge with the CellInfo results, or null when none should be
     * added, including when fine location permission is missing.
     */
    private CellLocation findCellLocation(List<CellInfo> cellInfos) {
        if (!PermissionChecker.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            ALLog.w("syscellprd", "getCellLocation: no loc permission");
            return null;
        }
        try {
            CellLocation cellLocation = null;
            // With the switch off, or with no CellInfo available, the older getCellLocation call
            // is always used.
            if (!priorityNewApi || cellInfos == null || cellInfos.size() <= 0) {
                cellLocation = telephonyManager.getCellLocation();
                return cellLocation;
            }
            // With the switch on, one registered CellInfo is enough to return null, so the list
            // comes from CellInfo alone. If none is registered, getCellLocation is still called.
            for (CellInfo info : cellInfos) {
                if (info != null && info.isRegistered()) {
                    return cellLocation;
                }
            }
            return telephonyManager.getCellLocation();
        } catch (Exception e) {
            ALLog.w("syscellprd", "", e);
        }
        return null;
    }

    //构建小区列表
    private List<AmapCell> buildCellList(List<CellInfo> cellInfos, CellLocation location) {

        //最终的小区列表
        List<AmapCell> cellList = new ArrayList<>();
        //解析小区信息
        List<AmapCell> tmpList;
        // CellInfo cells come first, then cells from the CellLocation parsed with the cached
        // SignalStrength. The operator string is fetched separately for each part. The result is
        // never null but may be empty.
        if (null != cellInfos && null != (tmpList = CellWifiParser.fromCellInfoList(cellInfos, getNetworkOperator()))) {
            cellList.addAll(tmpList);
        }
        if (null != location && null != (tmpList = CellWifiParser.fromCellLocation(location, signalStrength, getNetworkOperator()))) {
            cellList.addAll(tmpList);
        }
        return cellList;
    }

    //获取小区列表
    @Override
    public List<AmapCell> getCellList() {
        // Three outcomes: an empty list without fine location permission, the built list (possibly
        // empty) on success, and null if getAllCellInfo or parsing throws. Callers must handle
        // both empty and null.
        if (!PermissionChecker.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            ALLog.w("syscellprd", "getCellList: no loc permission");
            return new ArrayList<>();
        }
        List<CellInfo> cellInfos = null;
        try {
            //获取基站信息列表
            cellInfos = telephonyManager.getAllCellInfo();
            //获取基站位置
            CellLocation location = findCellLocation(cellInfos);
            return buildCellList(cellInfos, location);
        } catch (SecurityException e) {
            ALLog.w("syscellprd", "", e);
        } catch (Exception e) {
            ALLog.w("syscellprd", "", e);
        }
        return null;
    }

    //开启基站监听
    @Override
    public boolean addCellStatusListener(AmapCellListener l, AmapLooper looper) {
        if (!PermissionChecker.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            ALLog.w("syscellprd", "addCellStatusListener: no loc permission");
            return false;
        }
        // Only one listener is kept, so a second call replaces the first. The field is set before
        // the listen attempt and stays set even if this returns false.
        cellListener = l;
        try {
            int listenerType = PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                    | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE;
            // LISTEN_CELL_INFO is added from API 17. On API 31+ it also needs READ_PHONE_STATE;
            // without it, the other three events are still requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        !PermissionChecker.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                    ALLog.w("syscellprd", "no phone state");
                } else {
                    listenerType |= PhoneStateListener.LISTEN_CELL_INFO;
                }
            }
            // Null until the listener has been built on the work looper (see the constructor); in
            // that case false is returned.
            if (phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, listenerType);
                return true;
            }
        } catch (Exception e) {
            ALLog.w("syscellprd", "", e);
        }
        return false;
    }

    //关闭基站监听
    @Override
    public boolean removeCellStatusListener(AmapCellListener l) {
        // This path checks coarse rather than fine location permission. It returns true whenever
        // that permission is held, even if listen throws or no PhoneStateListener exists.
        if (!PermissionChecker.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ALLog.w("syscellprd", "removeCellStatusListener: no loc permission");
            return false;
        }
        try {
            if (phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            ALLog.w("syscellprd", "", e);
        }
        return true;
    }

    //请求更新基站数据
    @Override
    public boolean requestCellUpdate() {
        if (!PermissionChecker.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            ALLog.w("syscellprd", "requestCellUpdate: no loc permission");
            return false;
        }
        try {
            //如果API版本小于29，直接返回false
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                return false;
            }
            //调用系统的requestCellInfoUpdate方法请求更新基站数据
            //利用cellInfoCallback进行回调处理
            telephonyManager.requestCellInfoUpdate(ThreadUtils.customerExecutor, cellInfoCallback);
            return true;
        } catch (Exception e) {
            ALLog.w("syscellprd", "", e);
        }
        return false;
    }

    @Override
    public int getNetworkType() {
        try {
            // Any exception yields NETWORK_TYPE_UNKNOWN, so this method does not throw.
            return telephonyManager.getNetworkType();
        } catch (Exception e) {
        }
        return TelephonyManager.NETWORK_TYPE_UNKNOWN;
    }

    @Override
    public int getNetworkCoarseType() {
        try {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Codes: 0 for no active network, another transport or an error; 1 for mobile; 2 for
            // Wi-Fi.
            if (networkInfo == null) {
                return 0;
            }
            //Wi-Fi
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 2;
            }
            //2/3/4G
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 1;
            }
        } catch (Exception e) {
            ALLog.w("syscellprd", "",e);
        }
        return 0;
    }

    @Override
    public int getNetworkFineType() {
        //获取网络连接类型
        int networkType = getNetworkCoarseType();
        // Fine codes: 20 for Wi-Fi, 10 when not on mobile, and for mobile a group by radio type.
        // For example, coarse 1 with NETWORK_TYPE_LTE returns 14.
        if (networkType == 2) return 20;
        if (networkType == 1) {
            int type;
            try {
                type = getNetworkType();
            } catch (Exception e) {
                ALLog.w("syscellprd", "",e);
                return 10;
            }
            // Raw values 16, 19 and 20 are matched as plain numbers; any mobile type not listed
            // falls through to 17.
            switch (type) {
                /**
                 * Current network is GPRS
                 */
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    /**
                     * Current network is EDGE
                     */
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    /**
                     * Current network is CDMA: Either IS95A or IS95B
                     */
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    //Current network is 1xRTT
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    /**
                     * Current network is iDen
                     */
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    /**
                     * Current network is GSM
                     */
                case 16:
                    return 12;
                /**
                 * Current network is UMTS
                 */
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    /**
                     * Current network is CDMA:Only EVDO Rev. 0
                     */
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    /**
                     * Current network is CDMA: Only EVDO Rev. A
                     */
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    /**
                     * Current network is HSDPA
                     */
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    /**
                     * Current network is HSUPA
                     */
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    /**
                     * Current network is HSPA
                     */
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    /**
                     * Current network is CDMA: Only EVDO Rev. B
                     */
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    /**
                     * Current network is CDMA: eHRPD
                     */
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    /**
                     * Current network is HSPA+
                     */
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    /*
                     * Current network is TD_SCDMA
                     */
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return 13;
                /**
                 * Current network is LTE
                 */
                case TelephonyManager.NETWORK_TYPE_LTE:
                    /**
                     * Current IWLAN technology
                     */
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                case 19:
                    return 14;
                case 20: // NETWORK_TYPE_NR
                    return 15;

                default:
                    break;
            }
            return 17;
        }
        return 10;
    }

    @Override
    public boolean isBadNetwork() {
        int networkType = getNetworkFineType();
        // True for the group returned as 12, for example a mobile connection on EDGE or GPRS.
        return networkType == 11 || networkType == 12;
    }

    @Override
    public String getNetworkOperator() {
        // Starts as an empty string, so a thrown error returns "" instead of propagating.
        // Throwable is caught, not only Exception.
        String networkOperator = "";
        try {
            networkOperator = telephonyManager.getNetworkOperator();
        } catch (Throwable throwable) {
            ALLog.e("syscellprd", throwable);
        }
        return networkOperator;
    }
}

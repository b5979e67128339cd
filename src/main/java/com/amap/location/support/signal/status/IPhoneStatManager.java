package com.amap.location.support.signal.status;

import com.amap.location.support.handler.AmapLooper;

/**
 * Listeners are added together with the looper they are called on. Each listener's getAction mask
 * selects the STATUS_ACTION events it wants.
 */
public interface IPhoneStatManager {

    /**
     * add listener to the manager, when changes pushed
     *
     * @param listener
     * @return
     */
    boolean addStatusListener(PhoneStatListener listener, AmapLooper looper);

    /**
     * remove from the manager, when changes pushed
     *
     * @param listener
     * @return
     */
    boolean removeStatusListener(PhoneStatListener listener);

    /**
     * airplane is on
     *
     * @return
     */
    boolean isAirplaneModeOn();

    /**
     * location mode is on
     *
     * @return
     */
    boolean isLocationOn();

    /**
     * is screen on
     *
     * @return
     */
    boolean isScreenOn();

    /**
     * has coarse location permission
     *
     * @return
     */
    boolean hasCoarseLocationPermission();

    boolean hasFineLocationPermission();

    boolean hasLocationPermission();

    boolean hasStoragePermission();

    boolean hasReadPhoneStatePermission();

    /**
     * 当前网络是否为计费网络
     */
    boolean isActiveNetworkMetered();


    /**
     * 当前gps是否启用了visible模式，即使关闭了gps，定位还可以使用
     */
    boolean isLocationDim();

    /**
     * 获取进程等级(重要进程，不重要进程...)
     * @return
     */
    int getProcessImportance();


    /**
     * 获取进程等级(重要进程，不重要进程...)
     * @param name 进程名
     * @return
     */
    int getProcessImportance(String name);

}

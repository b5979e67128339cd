package com.amap.location.support.signal.gnss;

import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.handler.AmapLooper;

import java.util.List;

/**
 * Gnss管理类
 */
public interface IGnssManager {

    /**
     * register or requst gnss loc (system location api)
     *
     * @param locationListener   listener
     * @param looper             looper
     */
    boolean requestGnssUpdates(AmapLocationListener locationListener, AmapLooper looper);

    /**
     * remove GnssUpdates
     * @param locationListener
     * @return
     */
    boolean removeGnssUpdates(AmapLocationListener locationListener);

    /**
     * identity hash code of the system listener used for GnssUpdates
     * @return
     */
    int getGnssUpdatesSystemListenerIdentityHashCode();

    /**
     * get String
     * name and id
     * @return
     */
    String getGnssUpdatesSystemListenerId();

    /**
     * register or requst passive loc (system location api)
     *
     * @param locationListener   listener
     * @param looper             looper
     */
    boolean requestPassiveUpdates(AmapLocationListener locationListener, AmapLooper looper);

    /**
     * remove PassiveUpdates
     * @param locationListener
     * @return
     */
    boolean removePassiveUpdates(AmapLocationListener locationListener);


    /**
     * 注册gnss状态监听
     * @param callback
     */
    boolean registerSatelliteStatusCallback(AmapSatelliteStatusListener callback, AmapLooper looper);


    /**
     * 取消gnss状态监听
     *
     * @param callback
     */
    boolean unregisterSatelliteStatusCallback(AmapSatelliteStatusListener callback);

    /**
     * 返回包括PRN号等信息的Satellite对象列表
     *
     * @return 卫星对象列表
     */
    List<AmapSatellite> getAmapSatellites();


    /**
     * 注册gnss观测量监听
     * @param callback
     */
    boolean registerGnssMeasurementsCallback(AmapGnssMeasurementListener callback, AmapLooper looper);

    /**
     * 取消gnss观测量监听
     *
     * @param callback
     */
    boolean unregisterGnssMeasurementsCallback(AmapGnssMeasurementListener callback);

    /**
     * 一体化定位SDK用于解析的核心Measurement观测量对象
     *
     * @return
     */
    Object[] getAmapMeasurements();


    /**
     * Registers a listener for navigation messages.
     */
    boolean registerGnssNavigationMessageCallback(AmapGnssNavigationListener listener, AmapLooper looper);

    /**
     * Unregisters a listener for navigation messages.
     */
    boolean unregisterGnssNavigationMessageCallback(AmapGnssNavigationListener listener);

    /**
     * register for nmea listener
     * @param nmealistener nmea listener
     * @param handler looper
     * @return
     */
    boolean addNmeaListener(AmapNmeaListener nmealistener, AmapLooper handler);

    /**
     * unregister nmea listener
     * @param nmealistener nmea listener
     * @return
     */
    boolean removeNmeaListener(AmapNmeaListener nmealistener);

    /**
     * get lastGGA from GGA list
     * @param time
     * @return lastGGA
     */
    String[] getGGA(long time);

    /**
     * Separate from isGnssEnable below: this reflects whether updates have been requested, not
     * whether GNSS is switched on.
     */
    boolean isOnGnssRequest();

    boolean isGnssEnable();

    /**
     * Covers network location provided by the system, which is separate from the GNSS checks
     * above.
     */
    boolean isNetworkLocationBySystemEnable();

    void onListenChanged();
    /**
     * Both bounds are passed as int values, and the result is a count for that range.
     */
    int getCn0Count(int start,int end);
    /**
     * There is no matching getter here, so the current setting cannot be read back through this
     * interface.
     */
    void setFilterGps(boolean b);

    /**
     * Returns nothing, so callers get no signal that the reset failed.
     */
    void resetGnssRequest();
}

package com.amap.location.sdk.api;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.api.listener.IGnssSatelliteListener;
import com.amap.location.api.listener.IVALocationDiscernListener;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.signal.sensor.ISensorListener;
import com.amap.location.type.location.Location;
import com.amap.location.type.location.LocationMatch;

/**
 * 高德地图的基础定位服务的接口
 */
public interface IAutoNaviLocationService {

    /**
     * 开启主业务监听
     *
     * @param mode             定位模式
     * @param timeIntervalMs   定位时间间隔
     * @param distance         定位距离间隔
     * @param useSensor        是否使用传感器
     * @param locationListener 定位监听器
     */
    void startFusedLocationUpdates(int mode, long timeIntervalMs, float distance,
            boolean useSensor, AmapLocationListener locationListener);

    /**
     * 关闭主业务监听
     */
    void stopFusedLocationUpdates();

    /**
     * 设置是否允许使用高德反向地理
     *
     * @param allow 是否允许使用高德反向地理
     */
    void setLocationWithReverseGeo(boolean allow);

    /**
     * 设置语言
     *
     * @param language 语言
     */
    void setLanguage(String language);

    /**
     * 设置卫星监听器
     *
     * @param listener 卫星监听器
     */
    void setSatelliteListener(IGnssSatelliteListener listener);

    /**
     * 传感器信息监听
     */
    void setSensorListener(ISensorListener sensorListener);

    /**
     * 开启网络定位监听
     *
     * @param timeInterval     定位时间间隔
     * @param onlyOnline       是否只开启在线定位
     * @param locationListener 网络定位监听器
     */
    void startNetworkLocationUpdates(long timeInterval, boolean onlyOnline,
            AmapLocationListener locationListener);

    /**
     * 关闭网络级别监听
     */
    void stopNetworkLocationUpdates();

    /**
     * 开启语义级别定位
     *
     * @param timeInterval     定位时间间隔
     * @param useCache         使用缓存
     * @param locationListener 发送监听
     */
    void startSemanticsUpdates(long timeInterval, boolean useCache,
            AmapLocationListener locationListener);

    /**
     * 关闭语义定位
     */
    void stopSemanticsUpdates();

    /**
     * 检测坐标是否为虚假定位
     *
     * @param origin   原始的location
     * @param listener 监听器
     * @return result 此次检测的结果
     */
    VALocationResult checkLocationMock(Location origin, IVALocationDiscernListener listener);

    /**
     * 是否处于定位受限状态
     *
     * @return true:受限
     */
    boolean isLocationDim();

    /**
     * 当前场景
     *
     * @param scene 场景
     */
    void notifySceneChanged(int scene);

    /**
     * 当前进行的事件
     *
     * @param event   一级事件
     * @param subcmd  子事件
     * @param param1  参数1
     * @param param2  参数2
     * @param content 内容
     */
    void notifyEventChanged(int event, int subcmd, long param1, long param2, String content);

    /**
     * 前后台切换
     *
     * @param fore true:前台
     */
    void notifyAppEnterForeBack(boolean fore);

    /**
     * 发送反馈信息
     */
    void sendFeedback();

    /**
     * 当前adcode
     *
     * @param adcode 城市码
     */
    void sendAdcodeChanged(String adcode);

    /**
     * 获取版本号
     *
     * @return version
     */
    String getVersion();

    /**
     * 设置最近的绑路结果
     *
     * @param locationMatch 当前匹配到的绑路结果
     */
    void sendLocationMatch(LocationMatch locationMatch);

    /**
     * 发送额外信息
     */
    void sendExtras(final String extra, final long start,
            final long end, final String data);
}

package com.amap.location.api.listener;

import com.amap.location.type.gnss.Satellite;

import java.util.List;

/** 卫星状态变化监听 */
public interface IGnssSatelliteListener {

    /**
     * gnss开始了
     */
    void onStarted();

    /**
     * gps结束了
     */
    void onStopped();

    /**
     * gps第一次fix的时间
     *
     * @param ttffMillis 从start开始，到fix的毫秒时间
     */
    void onFirstFix(int ttffMillis);

    /**
     * 卫星状态变化, 包括可用卫星个数，可用卫星占比，以及可用卫星的信息列表
     *
     * @param svCount 可用卫星个数
     * @param snrCn0 可用卫星占比
     * @param svList 可用卫星的信息列表
     */
    void onSatelliteChanged(int svCount, float snrCn0, List<Satellite> svList);
}

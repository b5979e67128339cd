package com.amap.location.support.rtk.diffgnss;

import com.amap.location.support.bean.location.AmapLocation;

/**
 * Source of differential GNSS data. Call init with a callback before start, and call destroy last.
 */
public interface IDiffGnssDataProvider {

    /**
    * init, add serial source,...
    *
    * @param callback IDiffDataCallback
    * */
    void init(IDiffDataCallback callback);

    // start, opened device，cors，other source
    void start();

    //stop, close device，cors，other source
    void stop();

    // send diff data location
    void sendLocation(AmapLocation diffLocation);

    // feedback
    void sendFeedback(int feedback);

    // 反馈差分数据
    void sendDiffDataFeedback(int length, double latitude, double longitude, byte[] data);

    // destroy
    void destroy();
}

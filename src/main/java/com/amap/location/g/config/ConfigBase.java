package com.amap.location.g.config;

/**
 * Shared settings for one collection and upload stream, keyed where needed by a coarse network
 * type. The meaning of each network type value is not defined here.
 */
public interface ConfigBase {

    /**
     * 是否启用
     *
     * @return true 启用
     */
    boolean isEnabled();

    /**
     * 最大的重试次数
     */
    int getRetryCount();

    /**
     * 根据网络类型获取可存储的最大数
     *
     * @param networkCoarseType 网络类型
     * @return 长度
     */
    long getSizeFor(int networkCoarseType);

    /**
     * 超时时间
     */
    long getTimeoutMillis();

    /**
     * 是否允许该网络上传
     *
     * @param networkCoarseType 网络类型
     * @return true 允许
     */
    boolean isAllowed(int networkCoarseType);

    /**
     * 获取上传时间间距
     *
     * @param networkCoarseType 网络类型
     * @return 时间
     */
    long getDelayFor(int networkCoarseType);

    /**
     * 时间窗口的长度
     */
    long getWindowMillis();

    /**
     * 采样窗口的时长
     */
    long getSampleMillis();

    /**
     * 上传到后台的最小的间隔
     */
    long getMinInterval();

    /**
     * 上传到后台的最大间隔
     */
    long getMaxInterval();

    /**
     * 内存数据最大的年龄
     */
    long getMaxAge();


    /**
     * 清除存储的一些状态信息
     */
    void clearState();

    /**
     * 是否只在WiFi下采集数据
     */
    boolean isWifiOnly();
}

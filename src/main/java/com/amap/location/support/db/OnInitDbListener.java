package com.amap.location.support.db;

/**
 * 数据库初始化监听
 */
public interface OnInitDbListener {
    /**
     * 数据库创建方法
     */
    void onCreate();

    /**
     * 数据库升级方法
     * @param oldVersion 旧版本
     * @param newVersion 新版本
     */
    void onUpgrade(int oldVersion, int newVersion);

    /**
     * 数据库降级方法
     * @param oldVersion 旧版本
     * @param newVersion 新版本
     */
    void onDowngrade(int oldVersion, int newVersion);
}

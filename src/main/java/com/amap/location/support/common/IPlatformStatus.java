package com.amap.location.support.common;

public interface IPlatformStatus {

    /**
     * 获取可用磁盘空间
     *
     * @return 可用存储空间（内部存储），单位byte
     */
    long getSystemAvailableSpace();

    /**
     * 获取SDCARD可用存储空间
     *
     * @return 可用存储空间（SDcard），单位byte
     */
    long getSdcardAvailableSpace();

    /**
     * 判断sdcard是否可读写状态
     *
     * @return 可读写返回true ，只读返回false
     */
    boolean isExternalStorageWritable();

    /**
     * 获取当前系统时间
     *
     * @return 系统时间，单位ms
     */
    long getCurrentTimeMillis();

    /**
     * 获取系统启动的时间
     *
     * @return 系统启动的时间，单位ms
     */
    long getElapsedRealtime();

    /**
     * Setters for the clock values, paired with the getters above.
     */
    void setCurrentTimeMillis(long currentTimeMillis);

    void setElapsedRealtime(long elapsedRealtime);

    /**
     * 获取应用的主CPU ABI类型
     *
     * @return 主CPU ABI类型
     */
    String getPrimaryCpuAbi();

    /**
     * 获取apk库文件夹路径
     *
     * @return so库路径
     */
    String getNativeLibraryDir();

    /**
     * 获取{@link PathClassLoader}
     *
     * @return {@link PathClassLoader}
     */
    ClassLoader getPathClassLoader();

    /**
     * 获取{@link DexClassLoader}
     *
     * @param dexPah
     * @param optimizedDir
     * @param libPath
     * @param loader
     * @return {@link DexClassLoader}
     */
    ClassLoader getDexClassLoader(String dexPah, String optimizedDir, String libPath, ClassLoader loader);

    /**
     * 获取电量
     *
     * @return 返回电量信息
     */
    int getBatteryPropertyCapacity();

    /**
     * 释放asset目录下的文件
     *
     * @param assertFullName 文件全名，包含后缀名等
     * @param targetPath     保存的路径
     * @return 是否成功
     */
    boolean releaseAssetsFile(String assertFullName, String targetPath);

    /**
     * 注册广播接收器
     *
     * @param listener 接收器
     */
    void registerReceiver(IBroadcastListener listener);

    /**
     * 取消注册广播接收器
     *
     * @param listener 接收器
     */
    void unregisterReceiver(IBroadcastListener listener);
}

/*
 * Base class for receivers of network location results. It carries per-request settings that a
 * locator reads while serving the request: source type, one-shot mode, interval, online-only mode,
 * coarse accuracy, Bluetooth use and Wi-Fi scan intervals. Subclasses implement onLocationChanged
 * to take each result together with its fingerprint data.
 */
package com.amap.location.support.nl;

import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocationNetwork;

/**
 * 在线定位监听接口
 */
public abstract class NetworkLocationListener {

    /**
     * Each source constant after TYPE_NONE occupies its own bit, from 0x01 up to 0x400. Several
     * sources can therefore be OR-combined into one value and tested with a mask.
     */
    public static final int TYPE_NONE = 0;

    public static final int TYPE_FROM_SDK = 0x01;

    public static final int TYPE_FROM_HEART = 0x1 << 0x01;

    public static final int TYPE_FROM_ICECREAM = 0x1 << 0x02;

    public static final int TYPE_FROM_RESTRICTOR = 0x1 << 0x03;

    public static final int TYPE_FROM_AMAP = 0x1 << 0x04;

    public static final int TYPE_FROM_SCENEDISCERN = 0x1 << 0x05;

    public static final int TYPE_FROM_GNSS_AS = 0x1 << 0x06;

    public static final int TYPE_FROM_HEART_ON_HUAWEI = 0x1 << 0x07;

    public static final int TYPE_FROM_INDOOR_FLOAT = 0x1 << 0x08;

    public static final int TYPE_FROM_VA_DISCERN = 0x1 << 0x09;

    public static final int TYPE_FROM_AMAP_INDOOR = 0x1 << 0x0a;

    /**
     * Both period bounds are in milliseconds: one second and one day.
     */
    private static final int MIN_PERIOD = 1000;

    private static final int MAX_PERIOD = 24 * 60 * 60 * 1000;

    private int mType = TYPE_NONE;

    private boolean mOnlyOnce;

    /**
     * Defaults to the one-day maximum until setInterval is called.
     */
    private int mInterval = MAX_PERIOD;

    private boolean mOnlyOnline = false;

    private long mLastLocationTime;

    private int mCoarseAcc;

    private boolean mUseBluetooth;

    /**
     * The Wi-Fi scan defaults are 3000 and 10000, on the same scale as the period bounds.
     */
    private int mWifiScanInterval = 3 * 1000;

    private int mWifiConnectScanInterval = 10 * 1000;

    private boolean mIsInWifiFence;

    public NetworkLocationListener() {
    }

    /**
     * The no-argument constructor leaves the type at TYPE_NONE.
     */
    public NetworkLocationListener(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setOnlyOnce(boolean onlyOnce) {
        mOnlyOnce = onlyOnce;
    }

    public boolean isOnlyOnce() {
        return mOnlyOnce;
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    public int getInterval() {
        return mInterval;
    }

    public void setOnlayOnline(boolean online) {
        this.mOnlyOnline = online;
    }

    public boolean getOnlyOnline() {
        return mOnlyOnline;
    }

    /**
     * In online-only mode the result is capped at MIN_PERIOD, so an interval of 5000 gives 1000
     * while 500 stays 500. Otherwise the result is the one-day MAX_PERIOD.
     */
    public long getForceOnlineQueryInterval() {
        if (mOnlyOnline) {
            return Math.min(mInterval, MIN_PERIOD);
        } else {
            return MAX_PERIOD;
        }
    }

    public void setLastLocationTime(long time) {
        this.mLastLocationTime = time;
    }

    public long getLastLocatonTime() {
        return mLastLocationTime;
    }

    public void setCoarseAcc(int acc) {
        mCoarseAcc = acc;
    }

    public int getCoarseAcc() {
        return mCoarseAcc;
    }

    public void setUseBluetooth(boolean blueTooth) {
        mUseBluetooth = blueTooth;
    }

    public boolean isUseBluetooth() {
        return mUseBluetooth;
    }

    public void setWifiScanInterval(int wifiScanInterval) {
        mWifiScanInterval = wifiScanInterval;
    }

    public void setWifiConnectScanInterval(int wifiConnectScanInterval) {
        mWifiConnectScanInterval = wifiConnectScanInterval;
    }

    public int getWifiScanInterval() {
        return mWifiScanInterval;
    }

    public int getWifiConnectScanInterval() {
        return mWifiConnectScanInterval;
    }

    public void setInWifiFence(boolean isInWifiFence) {
        mIsInWifiFence = isInWifiFence;
    }

    public boolean isInWifiFence() {
        return mIsInWifiFence;
    }

    public abstract void onLocationChanged(AmapLocationNetwork loc, AmapFps amapFps);

}

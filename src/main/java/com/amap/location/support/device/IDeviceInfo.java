/*
 * Exposes device, system and app identity values. Five of them (diu, tid, adiu, adCode, oaid) also
 * have setters; the rest are read-only. The MAC address comes both as a long and as a string.
 */
package com.amap.location.support.device;

public interface IDeviceInfo {

    String getDiu();

    void setDiu(String diu);

    String getTid();

    void setTid(String tid);

    String getAdiu();

    void setAdiu(String adiu);

    String getAdCode();

    void setAdCode(String adCode);

    String getOaid();

    void setOaid(String oaid);

    String getImsi();

    String getSerialNum();

    String getDeviceMode();

    String getManufacturer();

    String getBrand();

    int getSystemVersionInt();

    String getSystemVersionString();

    long getDeviceMacLong();

    String getDeviceMacString();

    String[] getAppInfo();

    String getPackageName();

}

/*
 * A mutable bag of public configuration fields that SdkInitializer.init reads. versionType
 * defaults to STANDARD, while the other fields keep Java defaults (null or false) until set.
 */
package com.amap.location.sdk.api;

import com.amap.location.support.log.ILog;
import com.amap.location.support.network.INetwork;

public class AutoNaviLocationParam {
    //协议版本类型
    public enum LocationVersionType {
        //标准设置
        STANDARD,
        WANXIANG
    }
    //adiu字段
    public String uuid;
    public String tid;
    public String oaid;
    //license
    public String license;
    //apikey
    public String appKey;
    //日志实现
    public ILog logImpl;
    //网络实现
    public INetwork networkImpl;
    //是否允许使用云控功能
    public boolean allowCloudControl;
    //是否为常驻进程
    public boolean resident;
    //是否为轻量级定位
    public boolean mini;
    //协议版本类型
    public LocationVersionType versionType = LocationVersionType.STANDARD;

    @Override
    public AutoNaviLocationParam clone() {
        AutoNaviLocationParam param = new AutoNaviLocationParam();
        param.uuid = uuid;
        param.tid = tid;
        param.oaid = oaid;
        param.license = license;
        param.appKey = appKey;
        param.logImpl = logImpl;
        param.networkImpl = networkImpl;
        param.allowCloudControl = allowCloudControl;
        param.resident = resident;
        param.mini = mini;
        param.versionType = versionType;
        return param;
    }
}

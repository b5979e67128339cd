/*
 * Holds process-wide request-header values for location network calls as static volatile fields,
 * and builds the signed, encrypted gateway query string from them. Callers fill the values through
 * setters. Many getters refill an empty field from the IDeviceInfo implementation passed to
 * setDeviceInfoImpl, so until that is set they return only what a setter stored, or "".
 * getAosGatewayParams reads these getters in a fixed order, asks the native ability for a sign,
 * appends the extra maps, then encrypts the whole query with AosEncrypt and falls back to plain
 * text if that yields nothing. A separate, lazily created concurrent map holds free-form
 * identifiers.
 */
package com.amap.location.support.header;

import com.amap.location.support.AmapContext;
import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.device.IDeviceInfo;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.network.UriHelper;
import com.amap.location.support.util.NetTypeUtil;
import com.amap.location.support.util.TextUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Location网络请求配置
 */
public class HeaderConfig {
    /**
     * Log tag, used when encryption fails in getAosGatewayParams.
     */
    public static final String TAG = "HeaderConfig";

    /**
     * Product ids stored in sProductId. getProductName maps most of them to a name, and
     * isAppHasSystemWhitelist tests five of them; ids 10 and 11 have no case in getProductName.
     */
    public static final byte PRODUCT_UNKNOWN = -1; // 未知信息
    public static final byte PRODUCT_SDK_AMAP = 0; // SDK/PortalSDK(独立)
    public static final byte PRODUCT_FLP = 1; // FLPSDK(独立)
    public static final byte PRODUCT_NLP = 2; // NLPSDK（独立）
    public static final byte PRODUCT_SDK_AUTO = 3; // SDK(本体)
    public static final byte PRODUCT_OPEN_SDK = 4;// OpenSDK(本体)
    public static final byte PRODUCT_SDK_MANU = 5;// 定位模拟工具
    public static final byte PRODUCT_OPEN_SDK_BASEON = 6;// OpenSDK(本体 baseon)
    public static final byte PRODUCT_NLP_SDK = 7;// NLPSDK+Portal（独立）
    public static final byte PRODUCT_CLOUD_SDK = 8;//云定位sdk
    public static final byte PRODUCT_AMS = 9;//异地SDK，车联网
    public static final byte PRODUCT_GXD_SDK=10;//特征库SDK
    public static final byte PRODUCT_RAVELLER_SDK=11;//出境游国际版sdk
    public static final byte PRODUCT_OPEN_SDK_MINI=12;//OpenSDK(本体 baseon_mini)

    /**
     * Starts at PRODUCT_UNKNOWN (-1), so getProductName returns "unknow" and
     * isAppHasSystemWhitelist returns false until setProductId is called.
     */
    private static volatile byte sProductId = PRODUCT_UNKNOWN;
    private static volatile String sProductVerion = "";
    private static volatile String sLicense = "";
    private static volatile String sMapkey = "";
    private static volatile String sProcessName = "";
    private static volatile String sPackageName = "";
    private static volatile String sVersionName = "";
    private static volatile String sVersionCode = "";
    private static volatile String sCollVersion = "";
    /**
     * An empty string means "not known yet": the getters for diu, tid, adiu and oaid query the
     * device info again on each call while the field is still empty.
     */
    private static volatile String sDiu = "", sTid = "", sAdiu = "", sOaid = "";
    private static volatile String sAndroidId = "", sImsi = "", sSerialNum = "", sDeviceMode = "";
    private static volatile String sManufacturer = "", sBrand = "";
    /**
     * Default only. getSystemVersionInt overwrites it from the device info on every call whenever
     * an implementation is installed.
     */
    private static volatile int sSystemVersionInt = 0;
    private static volatile String sSystemVersionString = "";
    private static volatile long sDeviceMacLong = 0L;
    private static volatile String sDeviceMacString = "";
    /**
     * Three-slot default returned by getAppInfo when no device info is installed; setAppInfo
     * accepts only arrays of this same length.
     */
    private static String[] sInfo = new String[]{"", "", ""};
    private static volatile String sMixAppName = "";
    /**
     * Protocol defaults; the plain setters below store whatever they are given, null included.
     */
    private static volatile String sProtocolVer = "5.3";
    private static volatile String sLocScene = "0";
    private static volatile String sProtocolVersionType = "STANDARD";
    private static volatile boolean sLocationWithReverseGeo = false;
    private static volatile String sLanguage = "zh";

    public static String getProtocolVer() {
        return sProtocolVer;
    }

    public static void setProtocolVer(String protocolVer) {
        sProtocolVer = protocolVer;
    }

    public static String getLocScene() {
        return sLocScene;
    }

    public static void setLocScene(String locScene) {
        sLocScene = locScene;
    }

    public static String getProtocolVersionType() {
        return sProtocolVersionType;
    }

    public static void setProtocolVersionType(String protocolVersionType) {
        // A null argument is ignored, so the type keeps its last value, "STANDARD" at first.
        if(protocolVersionType != null){
            sProtocolVersionType = protocolVersionType;
        }
    }

    /**
     * Each entry is appended to every gateway query with its value URL-encoded. The caller's map
     * itself is stored, so later changes to it show up in later queries.
     */
    private static volatile Map<String, String> sExtra;

    public static Map<String, String> getExtra() {
        return sExtra;
    }

    public static void setExtra(Map<String, String> extra) {
        sExtra = extra;
    }

    //physicsid
    private static volatile String sDie = "";

    /**
     * Sent as the die parameter of the gateway query.
     */
    public static String getDie() {
        return sDie;
    }

    public static void setDie(String die) {
        sDie = die;
    }

    //自定义div
    private static volatile String sAutoDiv = "";

    /**
     * Sent as autodiv only when non-empty; otherwise the parameter is left out of the query.
     */
    public static String getAutoDiv() {
        return sAutoDiv;
    }

    public static void setAutoDiv(String autoDiv) {
        sAutoDiv = autoDiv;
    }

    // -----------------init start-----------------

    /**
     * 　产品Id,请参见PRODUCT_* 常量
     */
    public static byte getProductId() {
        return sProductId;
    }

    public static void setProductId(byte productId) {
        sProductId = productId;
    }

    /**
     * 产品版本号
     */
    public static String getProductVersion() {
        return nonNull(sProductVerion);
    }

    public static void setProductVersion(String productVersion) {
        // Null is ignored, so the field is never null, but an empty string is accepted. Most
        // String setters below follow the same rule.
        if (productVersion != null) {
            sProductVerion = productVersion;
        }
    }

    /**
     * sdk激活码
     */
    public static String getLicense() {
        return nonNull(sLicense);
    }

    public static void setLicense(String license) {
        if (license != null) {
            sLicense = license;
        }
    }

    /**
     * sdk apikey
     */
    public static String getMapkey() {
        return nonNull(sMapkey);
    }

    public static void setMapkey(String mapkey) {
        if (mapkey != null) {
            sMapkey = mapkey;
        }
    }

    /**
     * 进程名
     */
    public static String getProcessName() {
        return nonNull(sProcessName);
    }

    public static void setProcessName(String processName) {
        if (processName != null) {
            sProcessName = processName;
        }
    }

    /**
     * 包名
     */
    public static String getPackageName() {
        // Lazy fill: while the cached name is empty and device info is installed, the name is
        // fetched again. An empty or null answer leaves the field empty, so the next call asks
        // once more, and nonNull turns null into "".
        if (isEmpty(sPackageName)) {
            if (sDeviceInfoImpl != null) {
                sPackageName = sDeviceInfoImpl.getPackageName();
            }
        }
        return nonNull(sPackageName);
    }

    public static void setPackageName(String packageName) {
        if (packageName != null) {
            sPackageName = packageName;
        }
    }

    /**
     * 版本号
     */
    public static String getVersionName() {
        return nonNull(sVersionName);
    }

    public static void setVersionName(String versionName) {
        if (versionName != null) {
            sVersionName = versionName;
        }
    }

    /**
     * 版本code
     */
    public static String getVersionCode() {
        return nonNull(sVersionCode);
    }

    public static void setVersionCode(String versionCode) {
        if (versionCode != null) {
            sVersionCode = versionCode;
        }
    }

    /**
     * 服务端用的版本
     */
    public static String getCollVersion() {
        return nonNull(sCollVersion);
    }

    public static void setCollVersion(String collVersion) {
        if (collVersion != null) {
            sCollVersion = collVersion;
        }
    }

    /**
     * 设备Id
     */
    public static String getDiu() {
        if (isEmpty(sDiu)) {
            if (sDeviceInfoImpl != null) {
                sDiu = sDeviceInfoImpl.getDiu();
            }
        }
        return nonNull(sDiu);
    }

    public static void setDiu(String diu) {
        // Empty input is ignored. The same value returns early, so device info is not rewritten. A
        // new value is first pushed to device info and then cached, so later getDiu calls return
        // it without a lookup.
        if (isEmpty(diu)) {
            return;
        }
        if (diu.equals(sDiu)) {
            return;
        }
        if (sDeviceInfoImpl != null) {
            sDeviceInfoImpl.setDiu(diu);
        }
        sDiu = diu;
    }

    public static String getTid() {
        if (isEmpty(sTid)) {
            if (sDeviceInfoImpl != null) {
                sTid = sDeviceInfoImpl.getTid();
            }
        }
        return nonNull(sTid);
    }

    public static void setTid(String tid) {
        // Same flow as setDiu: it skips empty or unchanged values and pushes the new tid to device
        // info before caching it.
        if (isEmpty(tid)) {
            return;
        }
        if (tid.equals(sTid)) {
            return;
        }
        if (sDeviceInfoImpl != null) {
            sDeviceInfoImpl.setTid(tid);
        }
        sTid = tid;
    }

    public static String getAdiu() {
        if (isEmpty(sAdiu)) {
            if (sDeviceInfoImpl != null) {
                sAdiu = sDeviceInfoImpl.getAdiu();
            }
        }
        return nonNull(sAdiu);
    }

    public static void setAdiu(String adiu) {
        // Same flow as setDiu, applied to adiu.
        if (isEmpty(adiu)) {
            return;
        }
        if (adiu.equals(sAdiu)) {
            return;
        }
        if (sDeviceInfoImpl != null) {
            sDeviceInfoImpl.setAdiu(adiu);
        }
        sAdiu = adiu;
    }

    public static String getOaid() {
        if (isEmpty(sOaid)) {
            if (sDeviceInfoImpl != null) {
                sOaid = sDeviceInfoImpl.getOaid();
            }
        }
        return nonNull(sOaid);
    }

    public static void setOaid(String oaid) {
        // Same flow as setDiu, applied to oaid.
        if (isEmpty(oaid)) {
            return;
        }
        if (oaid.equals(sOaid)) {
            return;
        }
        if (sDeviceInfoImpl != null) {
            sDeviceInfoImpl.setOaid(oaid);
        }
        sOaid = oaid;
    }

    public static String getAndroidId() {
        // Unlike the other ids, there is no device-info fallback; only setAndroidId fills this
        // value.
        return nonNull(sAndroidId);
    }

    public static void setAndroidId(String androidId) {
        if (isEmpty(androidId)) {
            return;
        }
        sAndroidId = androidId;
    }

    public static String getImsi() {
        if (isEmpty(sImsi)) {
            if (sDeviceInfoImpl != null) {
                sImsi = sDeviceInfoImpl.getImsi();
            }
        }
        return nonNull(sImsi);
    }

    public static void setImsi(String imsi) {
        // An empty string is accepted, and it makes getImsi query device info again on the next
        // call.
        if (imsi != null) {
            sImsi = imsi;
        }
    }

    public static String getSerialNum() {
        if (isEmpty(sSerialNum)) {
            if (sDeviceInfoImpl != null) {
                sSerialNum = sDeviceInfoImpl.getSerialNum();
            }
        }
        return nonNull(sSerialNum);
    }

    public static void setSerialNum(String serialNum) {
        if (serialNum != null) {
            sSerialNum = serialNum;
        }
    }

    public static String getDeviceMode() {
        // Same lazy-fill pattern as getPackageName: the value is fetched from device info only
        // while the cache is empty.
        if (isEmpty(sDeviceMode)) {
            if (sDeviceInfoImpl != null) {
                sDeviceMode = sDeviceInfoImpl.getDeviceMode();
            }
        }
        return nonNull(sDeviceMode);
    }

    public static void setDeviceMode(String deviceMode) {
        if (deviceMode != null) {
            sDeviceMode = deviceMode;
        }
    }

    /**
     * 获取系统设备提供商
     */
    public static String getManufacturer() {
        if (isEmpty(sManufacturer)) {
            if (sDeviceInfoImpl != null) {
                sManufacturer = sDeviceInfoImpl.getManufacturer();
            }
        }
        return nonNull(sManufacturer);
    }

    public static void setManufacturer(String manufacturer) {
        if (manufacturer != null) {
            sManufacturer = manufacturer;
        }
    }

    /**
     * 获取设备品牌
     */
    public static String getBrand() {
        if (isEmpty(sBrand)) {
            if (sDeviceInfoImpl != null) {
                sBrand = sDeviceInfoImpl.getBrand();
            }
        }
        return nonNull(sBrand);
    }

    public static void setBrand(String brand) {
        if (brand != null) {
            sBrand = brand;
        }
    }

    //整形的系统版本
    public static int getSystemVersionInt() {
        // Refreshed on every call when device info is installed. A value from setSystemVersionInt
        // therefore survives only while no implementation is set.
        if (sDeviceInfoImpl != null) {
            sSystemVersionInt = sDeviceInfoImpl.getSystemVersionInt();
        }
        return sSystemVersionInt;
    }

    public static void setSystemVersionInt(int versionInt) {
        sSystemVersionInt = versionInt;
    }

    public static String getSystemVersionString() {
        if (isEmpty(sSystemVersionString)) {
            if (sDeviceInfoImpl != null) {
                sSystemVersionString = sDeviceInfoImpl.getSystemVersionString();
            }
        }
        return nonNull(sSystemVersionString);
    }

    public static void setSystemVersionString(String versionString) {
        if (versionString != null) {
            sSystemVersionString = versionString;
        }
    }

    //mac地址
    public static long getDeviceMacLong() {
        // Same as getSystemVersionInt: the device info's value replaces the cached one on every
        // call when an implementation exists.
        if (sDeviceInfoImpl != null) {
            sDeviceMacLong = sDeviceInfoImpl.getDeviceMacLong();
        }
        return sDeviceMacLong;
    }

    public static void setDeviceMacLong(long macLong) {
        sDeviceMacLong = macLong;
    }

    public static String getDeviceMacString() {
        if (isEmpty(sDeviceMacString)) {
            if (sDeviceInfoImpl != null) {
                sDeviceMacString = sDeviceInfoImpl.getDeviceMacString();
            }
        }
        return nonNull(sDeviceMacString);
    }

    public static void setDeviceMacString(String macString) {
        if (macString != null) {
            sDeviceMacString = macString;
        }
    }

    /**
     * With device info installed, its array is returned and anything passed to setAppInfo is
     * ignored. Without it, the internal array itself is returned, not a copy.
     */
    public static String[] getAppInfo() {
        if (sDeviceInfoImpl != null) {
            return sDeviceInfoImpl.getAppInfo();
        }
        return sInfo;
    }

    public static void setAppInfo(String[] appInfo) {
        // Only arrays of exactly sInfo's length (three) are kept; for example, a two-element array
        // is silently dropped.
        if (appInfo != null && appInfo.length == sInfo.length) {
            sInfo = appInfo;
        }
    }

    /**
     * Free-form identifier store, created on first use by initOtherIdMap.
     */
    private static volatile Map<String, String> sOtherIdMap;
    private static final Object OTHER_ID_MAP_LOCK = new Object();

    /**
     * The map is a ConcurrentHashMap, so a null key or value throws NullPointerException.
     */
    public static void putIdentifier(String key, String value) {
        initOtherIdMap();
        sOtherIdMap.put(key, value);
    }

    public static String getIdentifier(String key) {
        initOtherIdMap();
        return sOtherIdMap.get(key);
    }

    public static Set<String> getAllIdentifiersKey() {
        initOtherIdMap();
        // Returns the map's live key view, which reflects later puts.
        return sOtherIdMap.keySet();
    }

    public static String getProductName() {
        // For example, id 4 gives "opensdk"; ids -1, 10, 11 or any other value without a case keep
        // the default "unknow".
        String productName = "unknow";
        switch (sProductId) {
            case PRODUCT_SDK_AMAP:
                productName = "amapsdk";
                break;
            case PRODUCT_FLP:
                productName = "flp";
                break;
            case PRODUCT_NLP:
                productName = "nlp";
                break;
            case PRODUCT_SDK_AUTO:
                productName = "autosdk";
                break;
            case PRODUCT_OPEN_SDK:
                productName = "opensdk";
                break;
            case PRODUCT_SDK_MANU:
                productName = "manu";
                break;
            case PRODUCT_OPEN_SDK_BASEON:
                productName = "baseon";
                break;
            case PRODUCT_NLP_SDK:
                productName = "nlp-sdk";
                break;
            case PRODUCT_CLOUD_SDK:
                productName = "amapsdkcloud";
                break;
            case PRODUCT_AMS:
                productName = "ams";
                break;
            case PRODUCT_OPEN_SDK_MINI:
                productName = "baseon_mini";
                break;
        }
        return productName;
    }

    /**
     * po数据返回的渠道
     */
    private static volatile String sChannel = "";

    public static String getChannel() {
        // These plain fields accept null. StringBuilder then writes the text "null" into the
        // gateway query.
        return sChannel;
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    /**
     * 获取AppKey
     */
    private static volatile String sAppKey = "";

    public static String getAppKey() {
        return sAppKey;
    }

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    /**
     * 获取Session_id
     */
    private static volatile String sSession = "";

    public static String getSession() {
        return sSession;
    }

    public static void setSession(String session) {
        sSession = session;
    }

    /**
     * 获取网络请求参数dip
     */
    private static volatile String sDip = "";

    public static String getDip() {
        return sDip;
    }

    public static void setDip(String dip) {
        sDip = dip;
    }

    /**
     * 获取网络请求参数div
     */
    private static volatile String sDiv = "";

    public static String getDiv() {
        return sDiv;
    }

    public static void setDiv(String div) {
        sDiv = div;
    }

    /**
     * 获取网络请求参数dibv
     */
    private static volatile String sDibv = "";

    public static String getDibv() {
        return sDibv;
    }

    public static void setDibv(String dibv) {
        sDibv = dibv;
    }

    /**
     * 获取网络请求参数dic
     */
    private static volatile String sDic = "";

    public static String getDic() {
        // Callers must not store null through setDic, because isEmpty is called on the field
        // directly. While it is empty, the value is reloaded from global storage under
        // "channel_dic".
        if (sDic.isEmpty()) {
            sDic = GlobalStorageSync.getString("channel_dic", "");
        }
        return sDic;
    }

    public static void setDic(String dic) {
        sDic = dic;
    }

    /**
     * 获取网络请求参数diu2
     */
    private static volatile String sDiu2 = "";

    public static String getDiu2() {
        return sDiu2;
    }

    public static void setDiu2(String diu2) {
        sDiu2 = diu2;
    }

    /**
     * 获取网络请求参数diu3
     */
    private static volatile String sDiu3 = "";

    public static String getDiu3() {
        return sDiu3;
    }

    public static void setDiu3(String diu3) {
        sDiu3 = diu3;
    }

    /**
     * 获取网络请求参数stepid
     */
    private static volatile String sStepid = "";

    public static String getStepid() {
        return sStepid;
    }

    public static void setStepid(String stepid) {
        sStepid = stepid;
    }

    /**
     * 获取SPM
     */
    private static volatile String sSpm = "";

    public static String getSpm() {
        return sSpm;
    }

    public static void setSpm(String spm) {
        sSpm = spm;
    }

    /**
     * 获取网络请求参数appstartid
     */
    private static volatile String sAppstartid = "";

    public static String getAppstartid() {
        return sAppstartid;
    }

    public static void setAppstartid(String appstartid) {
        sAppstartid = appstartid;
    }

    /**
     * 获取网络请求参数cifa
     */
    private static volatile String sCifa = "";

    public static String getCifa() {
        return sCifa;
    }

    public static void setCifa(String cifa) {
        sCifa = cifa;
    }

    /**
     * 获取网络请求参数did
     */
    private static volatile String sDid = "";

    public static String getDid() {
        return sDid;
    }

    public static void setDid(String did) {
        sDid = did;
    }

    /**
     * 获取网络请求参数from
     */
    private static volatile String sFrom = "";

    public static String getFrom() {
        return sFrom;
    }

    public static void setFrom(String from) {
        sFrom = from;
    }

    private static volatile String sAdCode = "";

    public static String getAdCode() {
        return nonNull(sAdCode);
    }

    public static void setAdCode(String adCode) {
        // Empty and unchanged codes are ignored, so once a code is set it can only be replaced by
        // another non-empty one.
        if (isEmpty(adCode)) {
            return;
        }
        if (adCode.equals(sAdCode)) {
            return;
        }
        sAdCode = adCode;
    }


    /**
     * 用于明确此App是不是有系统白名单使用权限
     */
    public static boolean isAppHasSystemWhitelist() {
        // True only for ids 0, 2, 7, 12 and 4; every other id, including the default -1, gives
        // false.
        if (getProductId() == HeaderConfig.PRODUCT_SDK_AMAP
                || getProductId() == HeaderConfig.PRODUCT_NLP
                || getProductId() == HeaderConfig.PRODUCT_NLP_SDK
                || getProductId() == HeaderConfig.PRODUCT_OPEN_SDK_MINI
                || getProductId() == HeaderConfig.PRODUCT_OPEN_SDK) {
            return true;
        }
        return false;
    }


    public static boolean isLocationWithReverseGeo() {
        return sLocationWithReverseGeo;
    }

    public static void setLocationWithReverseGeo(boolean locationWithReverseGeo) {
        sLocationWithReverseGeo = locationWithReverseGeo;
    }

    /**
     * 获取语言
     */
    public static String getLanguage() {
        return sLanguage;
    }

    public static void setLanguage(String language) {
        sLanguage = language;
    }

    /**
     * Double-checked creation: the volatile read skips the lock once the map exists, and the
     * second check inside the lock stops two threads from each creating a map and one losing its
     * entries.
     */
    private static void initOtherIdMap() {
        if (sOtherIdMap != null) {
            return;
        }
        synchronized (OTHER_ID_MAP_LOCK) {
            if (sOtherIdMap != null) {
                return;
            }
            sOtherIdMap = new ConcurrentHashMap<String, String>(100);
        }
    }

    //获取当前的设备信息实现
    private static IDeviceInfo sDeviceInfoImpl = null;

    public static IDeviceInfo getDeviceInfoImpl() {
        return sDeviceInfoImpl;
    }

    /**
     * Replacing the implementation does not clear cached values. Getters consult it only while
     * their field is empty, except the int and long getters, which read it every time.
     */
    public static void setDeviceInfoImpl(IDeviceInfo deviceInfoImpl) {
        sDeviceInfoImpl = deviceInfoImpl;
    }

    public static String getMixAppName() {
        // Builds appInfo[2] + appInfo[0] + "," + package name. For example, {"a","b","c"} and
        // package "p" give "ca,p". Any non-empty result is kept, even one built while its parts
        // were still empty.
        if (TextUtils.isEmpty(sMixAppName)) {
            String[] appinfos = getAppInfo();
            if (appinfos != null && appinfos.length >= 3) {
                sMixAppName = appinfos[2] + appinfos[0] + "," + getPackageName();
            }
        }
        return sMixAppName;
    }

    /**
     * Maps null to "" so getters never return null.
     */
    private static String nonNull(String value) {
        return (value == null ? "" : value);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
    // -----------------init end-----------------

    private static String optString(String value) {
        // Gives the sign call a non-null app key.
        if (value == null) {
            return "";
        }
        return value;
    }


    // 参数拼接和加密
    public static synchronized String getAosGatewayParams(boolean test,
            String csid, Map<String, String> extraParams) {
        // The method is synchronized, so concurrent builds run one at a time. url receives the
        // final output; sb holds the plain query before encryption.
        StringBuilder url = new StringBuilder();

        StringBuilder sb = new StringBuilder();

        // Parameters are appended in a fixed order. Only tid and the sExtra values are
        // URL-encoded; the other values go in as stored.
        sb.append("dip=").append(getDip());
        sb.append("&div=").append(getDiv());
        if (!TextUtils.isEmpty(getAutoDiv())) {
            sb.append("&autodiv=").append(getAutoDiv());
        }
        sb.append("&adiu=").append(getAdiu());
        sb.append("&dibv=").append(getDibv());

        sb.append("&die=").append(getDie());

        sb.append("&did=").append(getDid());
        sb.append("&dic=").append(getDic());
        sb.append("&diu=").append(getDiu());
        sb.append("&diu2=").append(getDiu2());
        sb.append("&diu3=").append(getDiu3());
        sb.append("&channel=").append(getChannel());
        sb.append("&cifa=").append(getCifa());
        sb.append("&from=").append(getFrom());
        sb.append("&session=").append(getSession());
        sb.append("&spm=").append(getSpm());
        String tid=null;
        // tid is assigned inside the condition and reused for the sign. It is appended only when
        // non-empty, but it is still passed to saos when empty.
        if (!TextUtils.isEmpty(tid = getTid())) {
            sb.append("&tid=").append(UriHelper.encode(tid, "utf-8"));
        }
        sb.append("&stepid=").append(getStepid());
        sb.append("&client_network_class=").append(NetTypeUtil.getAosNetType());
        String appkey = optString(getAppKey());
        // The sign is computed natively from channel, tid and app key. The app key is never null
        // here because of optString.
        String sign = AmapContext.getNativeAbility().saos(getChannel(), tid, appkey);
        sb.append("&sign=").append(sign);

        Map<String, String> extra = getExtra();
        // Header-level extras encode their values but not their keys.
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                sb.append("&").append(entry.getKey()).append("=")
                        .append(UriHelper.encode(entry.getValue()));
            }
        }

        // Per-call extras are appended raw, without encoding keys or values, after the header
        // extras.
        if (extraParams != null) {
            for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                sb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
            }
        }


        String encodeInString = null;

        try {
            // A failure is logged and swallowed, leaving encodeInString null, which selects the
            // plain-text branch below.
            encodeInString = AosEncrypt.aosEncrypt(sb.toString());
        } catch (Exception e) {
            ALLog.e(TAG, "aos url error", e);
        }

        // If encryption produced nothing, the readable query is sent as is. Otherwise the
        // ciphertext is URL-encoded and sent as "in=<cipher>&ent=2&is_bin=1".
        if (TextUtils.isEmpty(encodeInString)) {
            url.append(sb);
        } else {
            encodeInString = UriHelper.encode(encodeInString);
            url.append("in=").append(encodeInString).append("&ent=2");
            // 是否为二进制密文 1:是 0:不是
            url.append("&is_bin=1");
        }

        // csid is added after the encryption step, so it always travels in clear text. In the
        // plain branch the result looks like "dip=...&sign=...&csid=X".
        url.append("&csid=").append(csid);
        // Test mode adds appstartid=test; this fixed value is used rather than the stored
        // sAppstartid.
        if (test) {
            url.append("&appstartid=").append("test");
        }

        return url.toString();
    }

}

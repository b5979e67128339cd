/*
 * Collects the string keys shared by the location support code. These cover common request
 * parameters, navigation-mode inputs, feedback and command switches, test toggles, remote-order
 * keys and cloud configuration section names. Two non-final static fields further down hold
 * process-wide scene and drive-mode values that any code can overwrite at run time.
 */
package com.amap.location.support.constants;

public class AmapConstants {

    /**
     * Every static final field here with a literal value is a compile-time constant, so the
     * compiler copies the text into each class that uses it. Changing a value therefore means
     * rebuilding those classes as well.
     */
    public static final String PARA_COMMON_DIP = "dip";
    public static final String PARA_COMMON_DIV = "div";
    public static final String PARA_COMMON_DIBV = "dibv";
    public static final String PARA_COMMON_DIE = "die";
    public static final String PARA_COMMON_DID = "did";
    public static final String PARA_COMMON_DIC = "dic";
    public static final String PARA_COMMON_DIU = "diu";
    public static final String PARA_COMMON_ADIU = "adiu";
    public static final String PARA_COMMON_OAID = "oaid";
    public static final String PARA_COMMON_DIU2 = "diu2";
    public static final String PARA_COMMON_DIU3 = "diu3";
    public static final String PARA_COMMON_CIFA = "cifa";
    public static final String PARA_COMMON_CHANNEL = "channel";
    public static final String PARA_COMMON_FROM = "from";
    public static final String PARA_COMMON_ADCODE = "adcode";
    public static final String PARA_COMMON_TID = "tid";
    /**
     * Holds the same value as PARA_COMMAND_SCENE further down, so both constants address one and
     * the same key.
     */
    public static final String PARA_COMMON_LOC_SCENE = "loc_scene";
    public static final String PARA_COMMON_DRIVE_MODE = "drive_mode";
    public static final String PARA_COMMON_AUTODIV = "autodiv";
    public static final String PARA_COMMON_APPKEY = "appkey";

    public static final String PARA_FLP_AUTONAVI_MODE = "autonavimode";
    /**
     * The values "lon" and "lat" are the same literals LocationCloudRequester uses as request
     * parameter names.
     */
    public static final String PARA_FLP_AUTONAVI_LON = "lon";
    public static final String PARA_FLP_AUTONAVI_LAT = "lat";
    public static final String PARA_FLP_AUTONAVI_DIR = "dir";
    public static final String PARA_FLP_AUTONAVI_SWITCH = "iplswitch";
    public static final String PARA_FEEDBAK_TIME = "adamt";
    // default=1 engine, 0 pb
    public static final String PARA_FEEDBAK_ENGINE = "feedbackengine";

    // 反馈所走的通道。0默认，1走aos上传，2走sdk传给设备
    public static final String PARA_FEEDBAK_UPTUNNEL = "feedbackuptunnel";

    public static final String PARA_COMMAND_ENGINE_NOTICE_YAW = "engineyaw";

    public static final String PARA_COMMAND_ENGINE_NOTICE_ORIENTATION_USE =
            "engineoriuse";

    /**
     * Its value differs from the key above only by a "type" suffix, so mixing the two up silently
     * reads the other entry.
     */
    public static final String PARA_COMMAND_ENGINE_NOTICE_ORIENTATION_USE_TYPE =
            "engineoriusetype";

    // 使用新的上传通道进行打点上传，现阶段是agroup、debug日志
    public static final String PARA_UPTUNNEL_USETEST = "uptunneltest";

    // 使用新的cloud云平台接口来获取cloud数据
    public static final String PARA_CLOUD_USETEST = "cloudtest";

    // 使用新的collection服务端接口
    public static final String PARA_COLLECTION_USETEST = "collectiontest";

    // offline测试开关
    public static final String PARA_OFFLINE_USETEST = "offlinetest";

    // 测试,agroup及干扰上传域名
    public static final String PARA_NL_USETEST = "nltest";

    // AOS url
    public static final String PARA_AOS_SERVER = "aosserver";

    // aps url
    public static final String PARA_APS_SERVER = "apsserver";

    // 数据库，操作指令
    public static final String PARA_COMMAND_NAVI = "cmdnavi";

    // 测试环境，服务地址
    public static final String PARA_COMMAND_TESTURL = "cmdtesturl";

    // 设置cloud数据到服务
    public static final String PARA_COMMAND_AMAP_CLOUD = "cmdamapcloud";

    // 设置service当前的状态
    public static final String PARA_COMMAND_APP_STATUS = "cmdappstatus";

    // 设置app的主进程心跳
    public static final String PARA_COMMAND_MAIN_PROCESS_HEARTBEAT = "cmdmainheartbeat";

    // 设置enginenavilink
    public static final String PARA_COMMAND_ENGINE_NAVI_LINK = "cmdenginenavilink";

    // 缓存采集场景ID
    public static final String PARA_COMMAND_SCENE = "loc_scene";

    // service 清除所有信息
    public static final String PRRA_COMMAND_APPEIXT = "cmdappexit";

    // service IOD上传多次
    public static final String PRRA_COMMAND_IOD = "cmdappiod";

    // 设置路口信息
    public static final String PARA_COMMAND_CORNER_STATUS = "corner_status";

    // 设置过滤GPS
    public static final String PARA_COMMAND_FILTER_GPS = "filter_gps";

    /**
     * Paired with PARA_COMMAND_FILTER_GPS. The two values differ only by the "_type" suffix.
     */
    public static final String PARA_COMMAND_FILTER_GPS_TYPE = "filter_gps_type";

    // service 远控指令
    public static final String PARA_AMAP_REMOTE_ORDER = "amapremoteorder";

    // 远控指令 【获取定位轨迹】
    public static final String PARA_AMAP_ORDER_GET_LOCATION_HISTORY =
            "feedback_getLocationHistory";

    // 境外打点标识
    public static final String PARA_OVERSEAS = "isoverseas";

    // auto采集文件存储路径
    public static final String PARA_AUTO_LOG_PATH = "auto_log_path";

    // 0导航态默认，2自驾场景
    public static String AMAP_LOC_SCENE = "0";

    // 0可能在驾驶，百分百在驾驶 ,-1 不确定是否在驾驶，100%还是未步入驾驶
    public static String AMAP_DRIVE_MODE = "-1";

    // 云端开关总配置 - plugin
    public static final String PARA_AMAP_CLOUD_LOCSDK_PLUGIN = "locsdk_plugin";

    // 云端开关总配置 - alc
    public static final String PARA_AMAP_CLOUD_ALC = "alc";

    // 云端开关总配置 - opt
    public static final String PARA_AMAP_CLOUD_OPT = "opt";

    // 云端开关总配置 - 星历接收
    public static final String PARA_AMAP_CLOUD_LOCSDK_GNSSRES = "locsdk_gnssres";
    // 基础配置（如plugin插件、alc定位算法、大盘开关等）
    public static final String PARA_AMAP_CLOUD_LOCSDK_BASIC_SETTINGS =
            "locsdk_basic";

    // 精简版日志按钮字段
    public static final String PARA_AMAP_CLOUD_SIMPLE_LOG = "simple_log";

    // 优化策略心跳字段
    public static final String PARA_OPT_HEARTBEAT = "opt_heartbeat";

    // 路口信息设置
    public static final String PARA_COMMAND_ROAD_CLASS = "road_class";
    /**
     * Paired with PARA_COMMAND_ROAD_CLASS. The two values differ only by the "_type" suffix, the
     * same pattern as the GPS filter pair.
     */
    public static final String PARA_COMMAND_ROAD_CLASS_TYPE = "road_class_type";
}

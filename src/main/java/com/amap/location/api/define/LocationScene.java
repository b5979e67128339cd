package com.amap.location.api.define;

/**
 * 功能场景id
 * 1、主图定位
 * 2、驾车路径规划
 * 3、骑行路径规划
 * 4、步行路径规划
 * 5、驾车导航
 * 6、骑行导航
 * 7、行走导航
 * 8、公交路径规划
 * 9、探索页
 * 10、通勤页
 * 11、地图打车
 * 12、公交导航
 * 13、运动步行
 * 14、运动骑行
 * 15、实时公交
 */
public class LocationScene {
    /**
     * 主图定位
     */
    public static final int TYPE_MAINMAP = 1;
    /**
     * 驾车路径规划
     */
    public static final int TYPE_ROUTE_DRIVE = 2;
    /**
     * 骑行路径规划
     */
    public static final int TYPE_ROUTE_RIDE = 3;
    /**
     * 步行路径规划
     */
    public static final int TYPE_ROUTE_FOOT = 4;
    /**
     * 驾车导航
     */
    public static final int TYPE_NAVI_DRIVE = 5;
    /**
     * 骑行导航
     */
    public static final int TYPE_NAVI_RIDE = 6;
    /**
     * 行走导航
     */
    public static final int TYPE_NAVI_FOOT = 7;
    /**
     * 公交路径规划
     */
    public static final int TYPE_ROUTE_BUS = 8;
    /**
     * 探索页
     */
    public static final int TYPE_EXPLORE = 9;
    /**
     * 通勤页
     */
    public static final int TYPE_COMMUTING = 10;
    /**
     * 地图打车
     */
    public static final int TYPE_TAXI = 11;
    /**
     * 公交导航
     */
    public static final int TYPE_NAVI_BUS = 12;

    /**
     * 运动步行
     */
    public static final int TYPE_SPORT_FOOT = 13;

    /**
     * 运动骑车
     */
    public static final int TYPE_SPORT_RIDE = 14;

    /**
     * 实时公交
     */
    public static final int TYPE_TRAFFIC_LIGHT = 15;
}

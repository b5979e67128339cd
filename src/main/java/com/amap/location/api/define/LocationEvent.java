package com.amap.location.api.define;

/**
 * 定位相关事件，用来在多个组件间传递信号
 */
public class LocationEvent {

    /**
     * 定位相关事件所属的场景
     */
    public static final class Scene {

        /**
         * 行者轻导航
         */
        public static final int SPORT_FOOT_AIMLESS = 1;

        /**
         * 行者导航
         */
        public static final int SPORT_FOOT_NAVI = 2;

        /**
         * 骑行轻导航
         */
        public static final int SPORT_RIDE_AIMLESS = 3;

        /**
         * 骑行导航
         */
        public static final int SPORT_RIDE_NAVI = 4;
    }

    /**
     * 定位相关事件的动作
     */
    public static final class Action {
        /**
         * 手动启动
         */
        public static final int SPORT_MANU_START = 1;

        /**
         * 手动结束
         */
        public static final int SPORT_MANU_STOP = 2;

        /**
         * 手动暂停
         */
        public static final int SPORT_MANU_PAUSE = 3;

        /**
         * 手动恢复
         */
        public static final int SPORT_MANU_RESUME = 4;

        /**
         * 自动暂停
         */
        public static final int SPORT_AUTO_PAUSE = 5;

        /**
         * 自动恢复
         */
        public static final int SPORT_AUTO_RESUME = 6;
    }
}

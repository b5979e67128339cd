package com.amap.location.api.define;

/**
 * 定位相关命令，用来在多个组件间传递信号
 */
public class LocationCommand {

    /**
     * 定位相关命令的类型
     */
    public static final class Type {

        /**
         * 行者导航到组合定位
         */
        public static final int COMMAND_FOOT_NAVI_FUSION = 1;

        /**
         * 检查视觉定位支持情况
         */
        public static final int COMMAND_CHECK_SUPPORT_VISION_LOCATION = 2;
    }
}

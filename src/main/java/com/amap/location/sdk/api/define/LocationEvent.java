/*
 * Integer codes for the scene and action arguments that GatherController.onGatherCommand compares
 * against.
 */
package com.amap.location.sdk.api.define;

public class LocationEvent {

    public static final class Action {
        public static final int UNIVERSAL_START = 1;
        public static final int UNIVERSAL_STOP = 2;
        public static final int UNIVERSAL_PAUSE = 3;
        public static final int UNIVERSAL_RESUME = 4;
    }

    public static final class Scene {
        public static final int GAOXIAODE_COLLECT = 5;
    }
}

/*
 * Holds the settings that drive signal collection and upload, grouped into three nested configs.
 * Each CollectConfig creates its nested configs once and hands them out by reference, so callers
 * change them in place. HotGridConfig also keeps static fields shared by every instance in the
 * process: enable flag, URL prefix, scene distances, road-class map, sample ratio and model
 * timeout. The collection manager fills those statics from cloud JSON and reads them back for each
 * fix, while the applier overwrites instance fields from a pushed JSON object.
 */
package com.amap.location.collection;

import com.amap.location.support.log.ALLog;

import java.util.Map;

public class CollectConfig {
    /**
     * When true, the manager ties collection to screen state: it registers a screen listener and
     * starts collecting only while the screen is on.
     */
    private boolean collecting = false;
    /**
     * The nested configs are final and built once, so the getters below always return the same
     * object and a change made through one reference is seen by every holder.
     */
    private final HotGridConfig hotGridConfig = new HotGridConfig();
    private final ByteSwitchConfig byteSwitchConfig = new ByteSwitchConfig();
    private final StorageConfig storageConfig = new StorageConfig();
    public static boolean sendEnabled = true;
    public static boolean debugMode = false;

    public boolean getCollecting() {
        return this.collecting;
    }

    public void setCollecting(boolean collecting) {
        this.collecting = collecting;
    }

    public HotGridConfig getHotGridConfig() {
        return this.hotGridConfig;
    }

    public ByteSwitchConfig getByteSwitchConfig() {
        return this.byteSwitchConfig;
    }

    public StorageConfig getStorageConfig() {
        return this.storageConfig;
    }

    public static class StorageConfig {
        private boolean cacheEnabled = true;
        private boolean wifiOnly = false;
        /**
         * Total cache cap: 10 * 1024 * 1024 = 10485760 bytes.
         */
        private int maxCacheBytes = 10 * 1024 * 1024;
        /**
         * Per-file cap of 300 * 1024 = 307200 bytes; five such files come to 1536000 bytes, below
         * the total cap above.
         */
        private int maxFileBytes = 300 * 1024;
        private int maxFiles = 5;
        private boolean debugUpload = false;
        private boolean uploadEnabled = true;

        public void setCacheEnabled(boolean enabled) {
            this.cacheEnabled = enabled;
        }

        public boolean getCacheEnabled() {
            return this.cacheEnabled;
        }

        public void setUploadEnabled(boolean enabled) {
            this.uploadEnabled = enabled;
        }

        public boolean getUploadEnabled() {
            return this.uploadEnabled;
        }

        public boolean getWifiOnly() {
            return this.wifiOnly;
        }

        public void setWifiOnly(boolean wifiOnly) {
            this.wifiOnly = wifiOnly;
        }

        public int getMaxCacheBytes() {
            return this.maxCacheBytes;
        }

        public int getMaxFileBytes() {
            return this.maxFileBytes;
        }

        public int getMaxFiles() {
            return this.maxFiles;
        }

        public boolean getDebugUpload() {
            return this.debugUpload;
        }
    }

    public static class HotGridConfig {
        private boolean fpsOpen = true;
        private boolean trackOpen = true;
        private boolean cellFilter = true;
        private boolean collectOnMove = true;
        private int maxRecords = 20000;
        private boolean uploadEnabled = true;

        /**
         * Static, so this flag and the fields below are shared by all HotGridConfig objects; the
         * manager sets them from the cloud hot_area block.
         */
        private static boolean hotGridEnabled = false;
        /**
         * Default 168, replaced from cloud model_timeout when hot grid is enabled.
         */
        private static int modelTimeout = 168;

        private static String urlPrefix = "https://hotgrid.example/collect-hot-grid";

        /**
         * Indexed by scene in updateRoadDist: [0] seeds road classes 0..10, [1] is a hot area
         * whose road class has no map entry, [2] is outside a hot area, and [3] is used when iod
         * equals 2.
         */
        private static int[] sceneDist = {25, 25, 10, 20};

        /**
         * Maps road class to distance; stays null until cloud config supplies a non-empty
         * road_dist, and while null, hot-area fixes fall back to sceneDist[1].
         */
        private static Map<Integer, Integer> roadClassMap;
        /**
         * Holds minDistance divided by the chosen scene distance, recomputed on each fix by
         * updateRoadDist; it is 0 until then.
         */
        private static double sampleRatio = 0;

        public static Map<Integer, Integer> getRoadClassMap() {
            return roadClassMap;
        }

        public static void setRoadClassMap(Map<Integer, Integer> roadClassMap) {
            HotGridConfig.roadClassMap = roadClassMap;
        }

        /**
         * Writes the first four strings into sceneDist in place; fewer than four leaves it
         * unchanged, extra entries are ignored, and a zero keeps the current slot. From the
         * defaults, {"30","0","15","20"} gives {30,25,15,20}. A non-integer string throws
         * NumberFormatException after the earlier slots are already written.
         */
        public static void parseSceneDist(String[] sceneDistStr) {
            if (sceneDistStr == null || sceneDistStr.length < 4) return;
            for (int i = 0; i < 4; i++) {
                int sd = Integer.parseInt(sceneDistStr[i]);
                if (sd != 0) {
                    sceneDist[i] = sd;
                }
            }
        }

        /**
         * Returns the live shared array, not a copy, so a caller's writes change the distances for
         * everyone.
         */
        public static int[] getSceneDist() {
            return sceneDist;
        }

        public static void setSampleRatio(double sampleRatio1) {
            sampleRatio = sampleRatio1;
        }

        public static double getSampleRatio() {
            return sampleRatio;
        }

        public static void setModelTimeout(int hours) {
            modelTimeout = hours;
        }

        public static int getModelTimeout() {
            return modelTimeout;
        }

        public static void setUrlPrefix(String urlPrefix1) {
            urlPrefix = urlPrefix1;
        }

        public static String getUrlPrefix() {
            return urlPrefix;
        }

        public static boolean getHotGridEnabled() {
            return hotGridEnabled;
        }

        public static void setHotGridEnabled(boolean enabled) {
            hotGridEnabled = enabled;
        }

        public boolean getFpsOpen() {
            return this.fpsOpen;
        }

        public void setFpsOpen(boolean fpsOpen) {
            this.fpsOpen = fpsOpen;
        }

        public boolean getTrackOpen() {
            return this.trackOpen;
        }

        public boolean getCollectOnMove() {
            return this.collectOnMove;
        }

        public void setCollectOnMove(boolean collectOnMove) {
            this.collectOnMove = collectOnMove;
        }

        public int getMaxRecords() {
            return this.maxRecords;
        }
    }

    public static class ByteSwitchConfig {
        private boolean trackSwitch = false;
        private boolean fpsSwitch = false;
        /**
         * ~0 narrowed to a byte is -1, with all eight bits set. The field is volatile so a value
         * written by parseByteSwitch is seen by other threads.
         */
        public volatile byte byteSwitch = ~0;
        private String scene = "0";

        public byte getByteSwitch() {
            return this.byteSwitch;
        }

        /**
         * Null or empty input keeps the current value. Text that is not a number, or lies outside
         * -128..127, is logged and also keeps it, because Byte.parseByte throws before the
         * assignment.
         */
        public void parseByteSwitch(String byteSwitchStr) {
            if (byteSwitchStr == null || byteSwitchStr.equals("")) return;
            try {
                this.byteSwitch = Byte.parseByte(byteSwitchStr);
            } catch (Exception e) {
                ALLog.e("colconfig", e);
            }
        }

        public boolean getTrackSwitch() {
            return this.trackSwitch;
        }

        public void setTrackSwitch(boolean trackSwitch) {
            this.trackSwitch = trackSwitch;
        }

        public boolean getFpsSwitch() {
            return this.fpsSwitch;
        }

        public void setScene(String scene) {
            this.scene = scene;
        }
    }
}

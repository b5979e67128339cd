/*
 * Holds the GNSS algorithm's tuning values in public static fields and overwrites them from server
 * JSON through four apply methods, one per configuration block. Each apply method does nothing for
 * a null object and swallows any exception, so fields set before a failure keep their new values.
 * Most keys fall back to the field's current value when absent. The flags filter, isCity, soft and
 * drift instead fall back to fixed defaults, so a block that omits one of them resets it. The
 * reporter reads several of these fields on each call, so a change takes effect on the next
 * processed epoch.
 */
package com.amap.location.gnss.algo;

import org.json.JSONObject;

public class GnssAlgoConfig {

    public static boolean filterEnabled = false;
    public static boolean cityMode = true;


    /**
     * modelVersion is recomputed from whatever modelUrl ends up holding, even when the block has
     * no murl key.
     */
    public static void applyBaseConfig(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {

                // Unlike the keys below, filter and isCity fall back to fixed defaults rather than
                // to the current value.
                filterEnabled = jsonObject.optBoolean("filter", false);
                cityMode = jsonObject.optBoolean("isCity", true);
                fixCountThreshold = jsonObject.optInt("dc", fixCountThreshold);
                retryInterval = jsonObject.optLong("ert", retryInterval);
                stableCountHigh = jsonObject.optInt("nc", stableCountHigh);
                requestInterval = jsonObject.optLong("reqt", requestInterval);
                maxCallCount = jsonObject.optInt("logc", maxCallCount);
                maxErrorCount = jsonObject.optInt("errorc", maxErrorCount);
                fenceUrl = jsonObject.optString("furl", fenceUrl);
                modelUrl = jsonObject.optString("murl", modelUrl);

                // The model version is the last path segment of the model URL
                String[] urlSegments = modelUrl.split("/");
                // String.split drops trailing empty strings, so a URL ending in "/v2/" still
                // yields "v2". A URL made only of slashes yields an empty array, which the length
                // check guards against.
                if (urlSegments != null && urlSegments.length > 0) {
                    modelVersion = urlSegments[urlSegments.length - 1];
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean softMode = false;
    public static int algoType = 4;
    public static int saveLogLevel = 0;
    public static int linkDistance = 200;

    public static void applySoftConfig(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // soft falls back to false, so a block without it turns soft mode off. The other
                // keys keep their current values when absent.
                softMode = jsonObject.optBoolean("soft", false);
                algoType = jsonObject.optInt("algotype", algoType);
                saveLogLevel = jsonObject.optInt("slogl", saveLogLevel);
                linkDistance = jsonObject.optInt("slinkdis", linkDistance);
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean driftEnabled = false;
    public static int dmOs = 20;
    public static int lowJumpScore = 40;
    public static int carrierJumpScore = 25;
    public static int dmsValue = 160;
    public static int minSatCount = 3;
    public static int maxErrorStreak = 10;

    /**
     * This block also sets saveLogDelay, gltValue and secondaryAlgo, which are declared further
     * down; static initialisers have already run, so their defaults are in place as fallbacks.
     */
    public static void applyDriftConfig(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                driftEnabled = jsonObject.optBoolean("drift", false);
                saveLogDelay = jsonObject.optInt("slogdl", saveLogDelay);
                maxErrorStreak = jsonObject.optInt("es", maxErrorStreak);
                dmOs = jsonObject.optInt("dmos", dmOs);
                lowJumpScore = jsonObject.optInt("ljs", lowJumpScore);
                carrierJumpScore = jsonObject.optInt("cjs", carrierJumpScore);
                dmsValue = jsonObject.optInt("dms", dmsValue);
                minSatCount = jsonObject.optInt("sat", minSatCount);
                gltValue = jsonObject.optInt("glt", gltValue);
                secondaryAlgo = jsonObject.optString("salgo", secondaryAlgo);

            } catch (Exception ignored) {
            }
        }
    }

    public static String deviceModel;
    /**
     * Upload budget for the reporter: it stops building reports once its call counter reaches this
     * value.
     */
    public static int maxCallCount = 1800;
    /**
     * Length of a run of consecutive mode results other than 0 or 1, after which the reporter
     * answers 3.
     */
    public static int maxErrorCount = 20;
    public static long retryInterval = 1800000;
    /**
     * Minimum spacing in milliseconds between processed calls. The reporter accepts a call once
     * 90% of it has elapsed, which is 900 ms by default.
     */
    public static long requestInterval = 1000;
    /**
     * Consecutive equal mode results needed before the reporter confirms a mode while
     * checkValidity is false; stableCountHigh applies while it is true.
     */
    public static int fixCountThreshold = 3;
    public static int stableCountHigh = 3;
    public static String fenceUrl = "https://location-data.example/gnss-fence";
    public static String modelUrl = "https://location-data.example/gnss-model/v2/";
    public static String modelVersion = "v2";
    /**
     * A value of 1 selects the tree-model feature path in the reporter. The reporter switches it
     * to 2 when the loaded model indexes beyond its 32-slot feature array.
     */
    public static int modelMode = 0;
    /**
     * Four flags, where 1 means enabled, choosing which feature groups fill the model input.
     */
    public static int[] featureSwitches = new int[4];

    public static float maxDistance = 5000;
    public static int gltValue = 5;
    public static String secondaryAlgo = "tkf";
    public static int saveLogDelay = 0;

    public static boolean threeDmaEnabled = false;
    public static int logLevel = 0;
    public static String threeDmaUrl = "https://location-data.example/gnss-3fence";
    public static String modeUrl = "https://location-data.example/gnss-3model";
    public static String apiVersion = "V1";

    /**
     * Every key here, including 3dma, falls back to the field's current value when absent.
     */
    public static void apply3dConfig(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                threeDmaEnabled = jsonObject.optBoolean("3dma", threeDmaEnabled);
                threeDmaUrl = jsonObject.optString("3dmaurl", threeDmaUrl);
                modeUrl = jsonObject.optString("modeurl", modeUrl);
                logLevel = jsonObject.optInt("logl", logLevel);
            } catch (Exception ignored) {
            }
        }
    }
}

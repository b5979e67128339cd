/*
 * Builds the common request parameter JSON. ensureHeaderConfig copies adiu and tid from
 * NetworkParams into HeaderConfig when they are blank. fillRequiredParams then fills missing
 * request fields from HeaderConfig and NetworkParams and sets several fixed flags.
 * buildRequestParams runs the two in that order on a fresh object.
 */
package com.amap.location.fusion.iod;

import com.amap.location.fusion.param.NetworkParams;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.util.TextUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class JsonConfigs {
    /**
     * Fills header values only when they are empty; non-empty values are never overwritten.
     */
    public static void ensureHeaderConfig() {
        if (TextUtils.isEmpty(HeaderConfig.getAdiu())) {
            HeaderConfig.setAdiu(NetworkParams.getAdiu());
        }
        if (TextUtils.isEmpty(HeaderConfig.getTid())) {
            HeaderConfig.setTid(NetworkParams.getTaobaoId());
        }
    }

    /**
     * Keys checked with optString are filled when absent or empty. Keys checked with has() are
     * filled only when absent, so an explicit empty value is kept.
     */
    public static void fillRequiredParams(JSONObject params) {
        // Any exception thrown here stops the remaining puts and is swallowed, leaving params
        // filled only up to that point.
        try {
            if (TextUtils.isEmpty(params.optString("adiu", ""))) {
                params.put("adiu", HeaderConfig.getAdiu());
            }
            if (TextUtils.isEmpty(params.optString("diu", ""))) {
                params.put("diu", HeaderConfig.getDiu());
            }
            if (TextUtils.isEmpty(params.optString("tid", ""))) {
                params.put("tid", HeaderConfig.getTid());
            }
            if (TextUtils.isEmpty(params.optString("channel", ""))) {
                params.put("channel", NetworkParams.getAosChannel());
            }
            // Device strings are URL-encoded as UTF-8 before they are stored.
            if (TextUtils.isEmpty(params.optString("dip", ""))) {
                params.put("dip", URLEncoder.encode(NetworkParams.getDip(), "UTF-8"));
            }
            if (TextUtils.isEmpty(params.optString("div", ""))) {
                params.put("div", URLEncoder.encode(NetworkParams.getDiv(), "UTF-8"));
            }
            if (TextUtils.isEmpty(params.optString("dibv", ""))) {
                params.put("dibv", URLEncoder.encode(NetworkParams.getDibv(), "UTF-8"));
            }
            if (TextUtils.isEmpty(params.optString("dic", ""))) {
                params.put("dic", URLEncoder.encode(NetworkParams.getDic(), "UTF-8"));
            }
            if (TextUtils.isEmpty(params.optString("diu2", ""))) {
                params.put("diu2", URLEncoder.encode(NetworkParams.getMac(), "UTF-8"));
            }
            if (TextUtils.isEmpty(params.optString("diu3", ""))) {
                params.put("diu3", URLEncoder.encode(NetworkParams.getIsn(), "UTF-8"));
            }
            if (TextUtils.isEmpty(params.optString("cifa", ""))) {
                params.put("cifa", NetworkParams.getCifa());
            }
            if (!params.has("die")) {
                params.put("die", "Unknown");
            }
            if (!params.has("did")) {
                params.put("did", "Unknown");
            }
            if (!params.has("from")) {
                params.put("from", "Unknown");
            }
            // These three keys, and upcolmobile and enablegetreq below, are overwritten
            // unconditionally, so caller values for them never survive.
            params.put("netloc", "0");
            params.put("gpsstatus", "0");
            params.put("nbssid", "0");
            if (!params.has("reversegeo")) {
                params.put("reversegeo", "0");
            }
            if (!params.has("wait1stwifi")) {
                params.put("wait1stwifi", "0");
            }
            if (!params.has("autoup")) {
                params.put("autoup", "1");
            }
            if (!params.has("fetchoffdatamobile")) {
                params.put("fetchoffdatamobile", "1");
            }
            if (!params.has("enableofflineloc")) {
                params.put("enableofflineloc", "1");
            }
            params.put("upcolmobile", 1);
            params.put("enablegetreq", 1);
            if (!params.has("loc_scene")) {
                params.put("loc_scene", "0");
            }
        } catch (Exception e) {
        }
    }

    public static JSONObject buildRequestParams() {
        // Runs first so the adiu and tid read from HeaderConfig in fillRequiredParams are already
        // filled from NetworkParams when they were blank.
        ensureHeaderConfig();
        JSONObject params = new JSONObject();
        fillRequiredParams(params);
        return params;
    }
}

/*
 * Schedules a recurring pull of a remote configuration and hands the parsed section for this
 * product to AmapCloudManager. start() arms mSyncRunnable on the handler after 2500 ms. Each run
 * hands startCloudSync to ThreadUtils.execute and then reposts itself after mUpdateInterval, so
 * the timer does not wait for the network call. startCloudSync builds the URL, posts it, gunzips
 * the reply, extracts the module section through getValue and returns a status code that is only
 * logged. stop() clears the volatile mStart flag, which addSyncTask checks before every repost,
 * and removes any pending run.
 */
package com.amap.location.support.cloud;

import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpRequestHelper;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.util.GZipUtils;
import com.amap.location.support.util.ThreadUtils;
import com.amap.location.type.location.Location;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationCloudRequester {

    private static final String TAG = "loccldreqer";
    private static final boolean DEBUG = false;

    public static final String URL_PRE = "https://cloud-config" +
            ".example/aloc/updatable?dversion=12&sver=150&biz=20";

    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms, which fits in int arithmetic, so the product does not
     * overflow before widening to long.
     */
    private static final long DEFAULT_UPDATE_INTERVAL = 3 * 60 * 60 * 1000;
    /**
     * Floor of 300,000 ms applied to any interval the cloud reply supplies.
     */
    private static final long MIN_UPDATE_INTERVAL = 5 * 60 * 1000;

    public static final String CLOUD_MODULE_KEY_NLP = "nlp";
    public static final String CLOUD_MODULE_KEY_AMAP = "amap";
    public static final String CLOUD_MODULE_KEY_AUTO = "auto";
    public static final String CLOUD_MODULE_KEY_TRAVELLER = "traveller";
    public static final String CLOUD_MODULE_KEY_GXD = "gxd";
    public static final String CLOUD_MODULE_KEY_OPENSDK = "opensdk";

    private final AmapHandler mHandler;
    private volatile boolean mStart;

    /**
     * Stays 0 when the constructor gets false, and addSyncTask ignores a delay of 0, so only the
     * single sync after start() runs. It is written by startCloudSync on the worker thread and
     * read by mSyncRunnable on the handler thread.
     */
    private long mUpdateInterval;

    public LocationCloudRequester(boolean isDefaultInterval, AmapLooper looper) {
        if (isDefaultInterval) {
            mUpdateInterval = DEFAULT_UPDATE_INTERVAL;
        }
        mHandler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
    }

    /**
     * Removing before posting keeps at most one pending run. A stopped requester or a non-positive
     * delay posts nothing.
     */
    private void addSyncTask(long delay) {
        if (mStart && delay > 0) {
            mHandler.removeCallbacks(mSyncRunnable);
            mHandler.postDelayed(mSyncRunnable, delay);
        }
    }

    private final Runnable mSyncRunnable = new Runnable() {
        @Override
        public void run() {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    int resp = startCloudSync();
                    ALLog.s(TAG, "cloud update:" + resp);
                }
            });
            // The reschedule normally happens before the async sync finishes, so an interval
            // received from the cloud only applies from the following cycle.
            addSyncTask(mUpdateInterval);
        }
    };

    /**
     * Returns -1 for no response, the HTTP status when it is not 200, -2 for an empty body, -3
     * when gunzip fails, -4 when getValue rejects the reply, 200 on success and -100 on any
     * throwable.
     */
    private int startCloudSync() {
        ALLog.i(TAG, "start net request, mapkey:" + HeaderConfig.getMapkey());
        Location location = MessageCenter.getLastLocation();
        // Without a last known location the request reports 0,0.
        double lat = 0, lon = 0;
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("imei", HeaderConfig.getDiu());
        paramMap.put("deviceMac", String.valueOf(HeaderConfig.getDeviceMacLong()));
        paramMap.put("lon", String.valueOf(lon));
        paramMap.put("lat", String.valueOf(lat));
        paramMap.put("city_code", HeaderConfig.getAdCode());
        paramMap.put("client_network_class",
                String.valueOf(AmapContext.getSignalManager().getTelephony().getNetworkFineType
                        ()));
        // The module key chosen here must match the one getValue reads back, which holds while the
        // product ID does not change between the two calls.
        String url_modle = "&update_mode=2&&module={\"" + getModuleKey() + "\":{\"version\":\"123456\",\"csversion\":\"1004\"}}";
        String url = URL_PRE + url_modle + HttpRequestHelper.getAllCommonParams(paramMap);
        try {
            HttpRequest request = new HttpRequest();
            request.addProductHeader();
            request.headers.put("et", "111");
            // The reply body always goes through GZipUtils.decompress, so a body that fails to
            // decompress ends as -3.
            request.headers.put("Accept-Encoding", "gzip");
            request.url = url;
            // The parameters travel in the URL, and the POST carries a fixed two-byte zeroed body.
            request.body = new byte[2];
            HttpResponse response = AmapContext.getNetwork().post(request);
            if (response == null) {
                return -1;
            }
            if (response.statusCode != 200) {
                return response.statusCode;
            }
            byte[] bytes = response.body;
            if (bytes == null) {
                return -2;
            }
            byte[] data = null;
            try {
                data = GZipUtils.decompress(bytes);
            } catch (Exception e) {
                ALLog.e(TAG, "gzip error", e);
            }
            if (data == null) {
                return -3;
            }
            JSONObject value = getValue(new String(data, StandardCharsets.UTF_8).intern());
            if (value == null) {
                return -4;
            }
            AmapCloudManager.getInstance().updateCloud(value);
            // Only a requester built for periodic updates adopts the cloud "p" value. For example,
            // p = 60000 is clamped to max(300000, 60000) = 300000, and a missing p falls back to
            // the 3-hour default.
            if (mUpdateInterval > 0) {
                mUpdateInterval = Math.max(MIN_UPDATE_INTERVAL,
                        AmapCloudManager.getInstance().getCloud("p", DEFAULT_UPDATE_INTERVAL));
            }
            return 200;
        } catch (Throwable e) {
            ALLog.e(TAG, e);
        }
        return -100;
    }

    /**
     * Product IDs outside the listed cases keep the literal "unkown" key, which the server reply
     * is then searched for as well.
     */
    private String getModuleKey() {
        String moduleKey = "unkown";
        switch (HeaderConfig.getProductId()) {
            case 0:
                moduleKey = CLOUD_MODULE_KEY_AMAP;
                break;
            case 3:
                moduleKey = CLOUD_MODULE_KEY_AUTO;
                break;
            case 6:
            case 12:
                moduleKey = CLOUD_MODULE_KEY_OPENSDK;
                break;
            case 2:
            case 7:
                moduleKey = CLOUD_MODULE_KEY_NLP;
                break;
            case 11:
                moduleKey = CLOUD_MODULE_KEY_TRAVELLER;
                break;
            case 10:
                moduleKey = CLOUD_MODULE_KEY_GXD;
                break;
            default:
                break;
        }
        return moduleKey;
    }

    /**
     * The expected shape is {"code":1,"data":{"<moduleKey>":{"status":1,"value":"<json text>"}}}.
     * The value is a JSON string that is parsed a second time, so an empty or malformed value
     * throws JSONException and yields null.
     */
    private JSONObject getValue(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            int code = obj.optInt("code", -1);
            if (code != 1) {
                // 服务端返回错误，通过code、message、timestamp来定位
                String timestamp = obj.optString("timestamp", "");
                String message = obj.optString("message", "");
                ALLog.w(TAG, "cloud error time:" + timestamp + ",message:" + message);
                return null;
            }
            JSONObject data = obj.optJSONObject("data");
            if (data == null) {
                return null;
            }
            JSONObject mobj = data.optJSONObject(getModuleKey());
            if (mobj == null) {
                return null;
            }
            int status = mobj.optInt("status", -1);
            if (status == 1) {
                String value = mobj.optString("value", "");
                return new JSONObject(value);
            }
            ALLog.w(TAG, "cloud error status:" + status);
        } catch (JSONException e) {
            ALLog.e(TAG, e);
        }
        return null;
    }

    /**
     * 开始执行
     */
    public synchronized void start() {
        if (mStart) {
            return;
        }
        mStart = true;
        addSyncTask(2500);
    }

    /**
     * 停止执行
     */
    public synchronized void stop() {
        if (!mStart) {
            return;
        }
        mStart = false;
        mHandler.removeCallbacks(mSyncRunnable);
    }
}

/*
 * Downloads a decision-tree model as JSON text and parses it into the array fields. The arrays go
 * to TreeModelRegistry, and GnssAlgoConfig.modelMode records the outcome. ensureModel is the entry
 * point: the loading flag allows one request at a time, and lastFileName lets a repeated request
 * for the same model be skipped. The first response is handled through the handler. If it fails, a
 * second request for the name model is made.
 */
package com.amap.location.gnss.algo.fence;

import com.amap.location.gnss.algo.GnssAlgoConfig;
import com.amap.location.gnss.report.NetworkFetcher;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreeModelLoader {
    AmapHandler handler;
    private final int STATE_IDLE = 0;
    private final int STATE_LOADING = 1;
    private final int STATE_READY = 2;
    /**
     * Set by ensureModel before a request and cleared when either response path finishes.
     */
    boolean loading = false;
    String lastFileName = "";
    int[] leftChilds, rightChilds, indices, classes;
    double[] thresholds;

    public TreeModelLoader(AmapHandler h) {
        handler = h;
    }

    private void requestModel(String name, String fileName) {
        HttpRequest request = new HttpRequest();
        request.url = GnssAlgoConfig.modelUrl + fileName + ".txt";
        request.addHeader("Referer", "www.vendor.example");

        NetworkFetcher.getInstance().fetch(request, new NetworkFetcher.ResultCallback() {
            @Override
            public void onResult(final int code, final int statusCode, final String body, final Throwable error) {

                // Parsing and the registry update run as a Runnable posted to handler, not inside
                // the fetch callback itself.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] result = new int[1];
                        result[0] = 0;
                        // Code 1 is treated as a successful download. modelMode becomes 1 when the
                        // registry accepts the arrays and 2 otherwise.
                        if (code == 1) {
                            if (parseModel(body, fileName)) {
                                result[0] = TreeModelRegistry.load(fileName, leftChilds, rightChilds, thresholds,indices, classes);
                            }
                            if (result[0] != 0)
                                GnssAlgoConfig.modelMode = result[0];
                            else
                                GnssAlgoConfig.modelMode = 2;

                            loading = false;
                            lastFileName = fileName;
                        } else {
                            // fall back to the model named by name
                            String defaultModel = name;
                            // Reuses the same request object, including its header, with only the
                            // URL changed. This callback applies its result directly, without a
                            // second post to handler.
                            request.url = GnssAlgoConfig.modelUrl + defaultModel + ".txt";
                            NetworkFetcher.getInstance().fetch(request, new NetworkFetcher.ResultCallback() {
                                @Override
                                public void onResult(int code, int statusCode, String body, Throwable error) {

                                    if (code == 1) {
                                        // fileName is passed here only for the error report text.
                                        if (parseModel(body, fileName)) {
                                            result[0] = TreeModelRegistry.load(defaultModel, leftChilds, rightChilds, thresholds,indices, classes);
                                        }
                                    }
                                    if (result[0] != 0)
                                        GnssAlgoConfig.modelMode = result[0];
                                    else
                                        GnssAlgoConfig.modelMode = 2;

                                    // lastFileName becomes the name model whether or not it
                                    // loaded, so ensureModel will not retry it while modelMode is
                                    // non-zero.
                                    loading = false;
                                    lastFileName = defaultModel;
                                }
                            });

                        }
                    }
                });
            }
        });
    }

    /**
     * Any missing key or malformed value throws, and the text is reported with tag 100225 before
     * returning false. Arrays assigned before the failing key keep their new values.
     */
    final boolean parseModel(String strJson, String fileName) {
        if (TextUtils.isEmpty(strJson)) {
            return false;
        }
        try {
            JSONObject jobj = new JSONObject(strJson);
            leftChilds = parseIntArray(jobj.getJSONArray("leftChilds"));
            rightChilds = parseIntArray(jobj.getJSONArray("rightChilds"));
            indices = parseIntArray(jobj.getJSONArray("indices"));
            classes = parseIntArray(jobj.getJSONArray("classes"));
            thresholds = parseDoubleArray(jobj.getJSONArray("thresholds"));
            // Sets the global feature switches as a side effect of a successful parse.
            GnssAlgoConfig.featureSwitches = parseIntArray(jobj.getJSONArray("featureflag"));
        } catch (Exception e) {
            String text = "model load error strJson:" + strJson + "，fileName:" + fileName;
            UpTunnel.reportBlockData(100225, text.getBytes());
            return false;
        }
        return true;
    }

    /**
     * On a JSONException, returns the partly filled array, with remaining slots left at 0.
     */
    private int[] parseIntArray(JSONArray a) {
        if (a == null)
            return null;
        int[] ret = null;
        try {
            ret = new int[a.length()];
            for (int i = 0; i < a.length(); i++)
                ret[i] = a.getInt(i);
        } catch (JSONException e) {
            return ret;
        }
        return ret;
    }

    private double[] parseDoubleArray(JSONArray a) {
        if (a == null)
            return null;
        double[] ret = null;
        try {
            ret = new double[a.length()];
            for (int i = 0; i < a.length(); i++)
                ret[i] = a.getDouble(i);
        } catch (JSONException e) {
            return ret;
        }
        return ret;
    }

    public void ensureModel(String name, String fileName) {
        // Skips when a previous attempt set a non-zero mode and either name matches the last
        // loaded one. Example: after loading "a", calling with fileName "a" does nothing. Both
        // arguments must be non-null.
        if (GnssAlgoConfig.modelMode != 0 && (fileName.equals(lastFileName)||name.equals(lastFileName))) {
            return;
        }

        if (!loading) {
            loading = true;
            requestModel(name, fileName);
        }
    }

    public boolean isReady() {
        // Mode 2 also counts as ready, because the registry falls back to its built-in tree when
        // no model was loaded.
        if (GnssAlgoConfig.modelMode == 2 || GnssAlgoConfig.modelMode == 1) {
            return true;
        }
        return false;
    }
}

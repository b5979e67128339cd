/*
 * Requests location-dependent model data from a server. sendLocation takes a fix, and a handler on
 * the supplied looper builds a JSON request around that point and posts it. The protocol-buffer
 * reply is split into meta, obs and config payloads, which go to the subclass's onData. A single
 * flag admits one request at a time, and calls made while it is set are dropped, not queued.
 * Subclasses supply the area level sent in the body and receive every outcome, success or failure,
 * through onData as a status code.
 */
package com.amap.location.support.model;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.network.INetwork;
import com.welbelio.TileModelData;
import com.welbelio.ModelResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DiffModelLoader {
    private static final String TAG = "DiffModelLoader";
    private String mName;
    private String mUrl;
    /**
     * Set when a request is scheduled. It is cleared when the network callback runs, or when
     * building or posting the request throws. While it is set, sendLocation returns immediately.
     */
    private boolean mRequesting;
    /**
     * Handler bound to the looper given to the constructor; request building and posting run on
     * its thread, not on the caller's.
     */
    public AmapHandler mHandler;
    public DiffModelLoader(AmapLooper looper, String name, String url){
        mName = name;
        mUrl = url;
        mHandler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
    }

    /**
     * Sent as areaLevel in the request body.
     */
    public abstract int getAreaLevel();

    /**
     * Receives every outcome. On success, status is 200 and the payloads are filled. Otherwise the
     * payloads are null and status is one of: -1 (no response), the HTTP status when it is not
     * 200, -4 (no body), the reply's own code when it is not 200, -2 (no algorithm config), -3
     * (fewer than three model entries), -5 (parse or extraction error) or -6 (the request could
     * not be built or posted).
     */
    public abstract void onData(int status, byte[] meta, byte[] obs, String config);
    /**
     * The location's coordinates are read on the handler thread when the runnable runs, not at
     * call time.
     */
    public void sendLocation(AmapLocation location){
        if(mRequesting){
            return;
        }
        // Set before posting, so a second call that arrives before the runnable starts is also
        // dropped.
        mRequesting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequest request = new HttpRequest();
                    request.addHeader("Content-Type", "application/octet-stream");
                    request.addProductHeader();
                    request.url = mUrl;

                    JSONObject common = new JSONObject();
                    common.put("adiu", HeaderConfig.getAdiu());
                    common.put("oaid", HeaderConfig.getOaid());
                    common.put("diu", HeaderConfig.getDiu());
                    common.put("utdid", HeaderConfig.getTid());
                    common.put("brand", HeaderConfig.getManufacturer());
                    common.put("model", HeaderConfig.getDeviceMode());
                    common.put("brand", HeaderConfig.getBrand());
                    common.put("osVer", HeaderConfig.getSystemVersionInt());
                    common.put("productVer", HeaderConfig.getProductVersion());
                    common.put("productName", HeaderConfig.getProductName());
                    common.put("adcode", HeaderConfig.getAdCode());

                    JSONObject algorithmJson = new JSONObject();
                    algorithmJson.put("name", mName);
                    algorithmJson.put("version", "1.0.0");
                    JSONArray algorithmJsonArray = new JSONArray();
                    algorithmJsonArray.put(algorithmJson);

                    JSONObject versionJson = new JSONObject();
                    versionJson.put("algName", mName);
                    // The model version is always sent empty here, whereas ModelLoader may send a
                    // stored version.
                    versionJson.put("version", "");
                    JSONArray versionJsonArray = new JSONArray();
                    versionJsonArray.put(versionJson);

                    JSONObject areaJson = new JSONObject();
                    areaJson.put("modelVersionList", versionJsonArray);
                    JSONObject pointJson = new JSONObject();
                    // Coordinates are sent as integer millionths of a degree, truncated toward
                    // zero; for example, a latitude of 39.9088231 becomes 39908823.
                    pointJson.put("lat", (int) (location.getLatitude() * 1e6));
                    pointJson.put("lon", (int) (location.getLongitude() * 1e6));
                    pointJson.put("type", 1);
                    JSONArray pointJsonArray = new JSONArray();
                    pointJsonArray.put(pointJson);

                    areaJson.put("points", pointJsonArray);

                    JSONObject areaJsonZero = new JSONObject();


                    JSONArray areaJsonArray = new JSONArray();
                    areaJsonArray.put(areaJson);
                    areaJsonArray.put(areaJsonZero);


                    JSONObject dataJson = new JSONObject();
                    dataJson.put("license", "YOUR_LICENSE_KEY");
                    dataJson.put("common", common);
                    dataJson.put("algorithmList", algorithmJsonArray);
                    dataJson.put("areaLevel", getAreaLevel());
                    dataJson.put("areaList", areaJsonArray);

                    request.body = dataJson.toString().getBytes();

                    AmapContext.getNetwork().post(request, new INetwork.ICallback() {
                        @Override
                        public void onResponse(HttpResponse res,final HttpRequest request) {
                            ALLog.i(TAG, "model download response:" + (res == null ? "no res" : res.statusCode));
                            // Cleared before onData is called, so an onData implementation can
                            // start the next request itself.
                            mRequesting = false;
                            if(res == null){
                                onData(-1, null,null,null);
                                return;
                            }
                            if(res.statusCode != 200){
                                onData(res.statusCode,null,null,null);
                                return;
                            }
                            if(res.body == null){
                                onData(-4, null,null,null);
                                return;
                            }

                            try {
                                ModelResponse modelResponse = ModelResponse.parseFrom(res.body);
                                if(modelResponse.getCode() != 200){
                                    onData(modelResponse.getCode(),null,null,null);
                                    return;
                                }
                                if(modelResponse.getAlgorithmConfigCount() == 0){
                                    onData(-2,null,null,null);
                                    return;
                                }
                                List<TileModelData> datas = modelResponse.getAlgorithmConfig(0).getModelDataList();
                                // At least three entries are required. Entries are then matched by
                                // name, so three entries not named meta, obs and config still pass
                                // here and leave those payloads null or empty.
                                if (datas == null || datas.size() < 3) {
                                    onData(-3,null,null,null);
                                    return;
                                } else {
                                    byte[] meta = null;
                                    byte[] obs = null;
                                    String config = "";
                                    // Unrecognised names are ignored; if a name repeats, the later
                                    // entry wins.
                                    for (TileModelData data : datas){
                                        if("meta".equals(data.getModelName())){
                                            meta = data.getByteData().toByteArray();
                                        }else if("obs".equals(data.getModelName())){
                                            obs = data.getByteData().toByteArray();
                                        }else if("config".equals(data.getModelName())){
                                            // config defaults to an empty string, while meta and
                                            // obs default to null, so a success can still carry
                                            // null payloads.
                                            config = new String(data.getByteData().toByteArray(), "UTF-8");
                                        }
                                    }
                                    onData(200,meta,obs,config);
                                }
                            } catch (Throwable e) {
                                ALLog.e(TAG, e);
                                onData(-5,null,null,null);
                                return;
                            }
                        }
                    });
                } catch (Throwable ex) {
                    // Cleared here too, because no callback will arrive when building or posting
                    // fails.
                    mRequesting = false;
                    onData(-6,null,null,null);
                    ALLog.e(TAG, ex);
                }
            }
        });
    }
}

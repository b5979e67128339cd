package com.amap.location.support.model;

import com.amap.location.support.AmapContext;
import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.network.INetwork;
import com.welbelio.ModelResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ModelLoader {
    private static final String TAG = "ModelLoader";
    private String mName;
    private String mUrl;
    public AmapHandler mHandler;
    private volatile boolean mHasDownloading;
    public ModelLoader(AmapLooper looper, String name, String url){
        mName = name;
        mUrl = url;
        mHandler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
    }
    /**
     * Sent as the id of the single area in areaList.
     */
    public abstract int getAreaModelId();
    public abstract int getAreaLevel();

    /**
     * Returns an empty string when nothing has been saved for this name, which asks the server as
     * though no model were held.
     */
    private String getETag(){
        // The key is the fixed prefix followed by the name; for a name "foo", that gives
        // "model_eTag_foo".
        return GlobalStorageSync.getString("model_eTag_" + mName, "");
    }
    private void saveETag(String eTag){
        GlobalStorageSync.putString("model_eTag_" + mName, eTag);
    }
    /**
     * Called only when the reply has code 200 and at least one model entry. isModified false means
     * the server reports the held version as current. setting is that first entry's text model.
     */
    public abstract void parseContext(boolean isModified, long version, String setting);

    /**
     * Non-forced download: the stored version is sent, so an unchanged model can be reported as
     * not modified.
     */
    public void toDownLoad(){
      toDownLoad(false);
    }
    public void toDownLoad(final boolean force){
        if(mHasDownloading){
            return;
        }
        mHasDownloading = true;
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
                    algorithmJson.put("version", "1.0.00");
                    JSONArray algorithmJsonArray = new JSONArray();
                    algorithmJsonArray.put(algorithmJson);

                    JSONObject versionJson = new JSONObject();
                    versionJson.put("algName", mName);
                    // force sends an empty version, asking for the model as though none were
                    // stored.
                    versionJson.put("version", force ? "" : getETag());
                    JSONArray versionJsonArray = new JSONArray();
                    versionJsonArray.put(versionJson);

                    JSONObject areaJson = new JSONObject();
                    areaJson.put("id", getAreaModelId());
                    areaJson.put("modelVersionList", versionJsonArray);
                    JSONArray areaJsonArray = new JSONArray();
                    areaJsonArray.put(areaJson);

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
                            // A missing response, a missing body or a non-200 status skips parsing
                            // with nothing reported beyond the log line above.
                            if(res != null && res.body != null && res.statusCode == 200) {
                                try {
                                    ModelResponse modelResponse = ModelResponse.parseFrom(res.body);
                                    if (modelResponse.getCode() == 200) {
                                        if (modelResponse.getAlgorithmConfigCount() > 0) {
                                            if (modelResponse.getAlgorithmConfig(0).getModelDataCount() > 0) {
                                                // Only the first algorithm config and its first
                                                // model entry are read; any others are ignored.
                                                long version = modelResponse.getAlgorithmConfig(0).getModelData(0).getVersion();
                                                boolean isModified = !modelResponse.getAlgorithmConfig(0).getModelData(0).getNotModified();
                                                String setting = modelResponse.getAlgorithmConfig(0).getModelData(0).getTextModel();
                                                ALLog.i(TAG, "model ready to load. isModified:" + isModified + ", setting:" + setting + ", version:" + version);
                                                // The version is stored only when it changed, as
                                                // decimal text: version 1024 is saved as "1024" and
                                                // sent back by the next non-forced request.
                                                if(isModified){
                                                    saveETag("" + version);
                                                }
                                                // Called for unmodified replies too, so the subclass
                                                // can load what it already holds.
                                                parseContext(isModified, version, setting);
                                            } else {
                                                ALLog.e(TAG, "model data is 0");
                                            }
                                        } else {
                                            ALLog.e(TAG, "model algorithm is 0");
                                        }
                                    } else {
                                        ALLog.e(TAG, "model info error：" + modelResponse.getCode() + "," + modelResponse.getMessage());
                                    }
                                } catch (Throwable e) {
                                    ALLog.e(TAG, e);
                                }
                            }
                            mHasDownloading = false;
                        }
                    });
                } catch (Throwable ex) {
                    // Cleared here as well, because no callback will follow a failure to build or
                    // post the request.
                    mHasDownloading = false;
                    ALLog.e(TAG, ex);
                }
            }
        });
    }
}

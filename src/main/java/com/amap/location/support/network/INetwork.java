package com.amap.location.support.network;

import java.io.File;

/**
 * 网络
 */

public interface INetwork {

    /**
     * Callback for the asynchronous calls; note that the response comes before the request in the
     * argument order.
     */
    interface ICallback {
        /**
         * 网络返回
         *
         * @param req  http请求
         * @param resp 返回
         */
        void onResponse(HttpResponse resp, HttpRequest req);
    }

    /**
     * 同步post
     *
     * @param request 请求内容
     * @return 返回内容
     */
    HttpResponse post(HttpRequest request);

    /**
     * 同步get
     *
     * @param request 请求内容
     * @return 返回内容
     */

    HttpResponse get(HttpRequest request);

    /**
     * 异步post
     *
     * @param request  请求内容
     * @param callback 返回函数
     */
    void post(HttpRequest request, ICallback callback);

    /**
     * 异步get
     *
     * @param request  请求内容
     * @param callback 返回函数
     */
    void get(HttpRequest request, ICallback callback);

    /**
     * 取消请求
     */
    void cancelRequest(HttpRequest request);

    /**
     * 上传文件
     *
     * @param filename 文件名
     * @param url      请求地址
     * @param file     上传的文件
     * @param callback 返回函数
     */
    void upLoadFile(String filename, String url, File file, ICallback callback);

}

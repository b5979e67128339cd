/*
 * Wraps another INetwork with a LocalGateway that can answer requests itself. When the gateway is
 * enabled, each get or post asks it first, and a non-null local response is returned without using
 * the network. Otherwise the request goes to the delegate and the gateway is then shown the
 * response. The gateway's config is rebuilt on the work looper whenever cloud section "gateway"
 * updates.
 */
package com.amap.location.sdk.adapter;

import com.amap.location.support.AmapContext;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.cloud.IAmapCloudListener;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.network.INetwork;
import com.amap.location.support.network.gateway.LocalGateway;
import com.amap.location.support.network.gateway.LocalGatewayConfig;
import com.amap.location.support.network.gateway.LocalHttpResponse;

import java.io.File;

public class GatewayNetwork implements INetwork {

    private final INetwork delegate;
    private final LocalGateway gateway;

    public GatewayNetwork(INetwork delegate) {
        this.delegate = delegate;
        this.gateway = new LocalGateway();

        AmapCloudManager.getInstance().addListener(new IAmapCloudListener("gateway") {
            @Override
            public void onUpdated() {
                LocalGatewayConfig config = LocalGatewayConfig.build();
                gateway.update(config);
            }

            @Override
            public void onDisabled() {
            }
        }, AmapContext.getWorkLooper());
    }

    private void dispatchRequest(final HttpRequest request, final ICallback callback,
        final boolean isPost) {
        // A null request or callback is dropped silently, and the callback is never invoked.
        if (request == null || callback == null) {
            return;
        }

        // gateway is enabled
        if (gateway.isEnable()) {
            // try to handle request
            LocalHttpResponse localResponse = gateway.handleRequest(request);
            if (localResponse != null) {
                callback.onResponse(localResponse, request);
                return;
            }
        }

        // The caller's callback runs first, then the gateway sees the response; on this path only
        // non-null responses with errorCode 0 reach it. isEnable is read again at response time,
        // so the state at that moment decides.
        ICallback callbackWrapper = new ICallback() {
            @Override
            public void onResponse(HttpResponse response, HttpRequest request) {
                callback.onResponse(response, request);

                // request success, and handle response
                if (response != null && response.errorCode == 0) {
                    if (gateway.isEnable()) {
                        gateway.handleResponse(response, request);
                    }
                }
            }
        };

        if (isPost) {
            delegate.post(request, callbackWrapper);
        } else {
            delegate.get(request, callbackWrapper);
        }
    }

    @Override
    public HttpResponse post(HttpRequest request) {
        if (gateway.isEnable()) {
            LocalHttpResponse localResponse = gateway.handleRequest(request);
            if (localResponse != null) {
                return localResponse;
            }
        }

        // Unlike the callback path, this blocking path hands the delegate's response to the
        // gateway without checking it for null or errorCode.
        HttpResponse response = delegate.post(request);

        if (gateway.isEnable()) {
            gateway.handleResponse(response, request);
        }

        return response;
    }

    @Override
    public void post(HttpRequest request, ICallback callback) {
        dispatchRequest(request, callback, true);
    }

    @Override
    public HttpResponse get(HttpRequest request) {
        if (gateway.isEnable()) {
            LocalHttpResponse localResponse = gateway.handleRequest(request);
            if (localResponse != null) {
                return localResponse;
            }
        }

        HttpResponse response = delegate.get(request);

        if (gateway.isEnable()) {
            gateway.handleResponse(response, request);
        }

        return response;
    }

    @Override
    public void get(HttpRequest request, ICallback callback) {
        dispatchRequest(request, callback, false);
    }

    @Override
    public void cancelRequest(HttpRequest request) {
        // Goes straight to the delegate; a request that was answered locally never reached it.
        delegate.cancelRequest(request);
    }

    /**
     * Nothing is sent and the callback is never called.
     */
    @Override
    public void upLoadFile(String url, String filePath, File file, ICallback callback) {
        // 本地网关不支持上传
    }
}

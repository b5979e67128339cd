package com.amap.location.protocol;

import com.amap.location.support.AmapContext;
import com.amap.location.support.network.HttpRequest;

/**
 * A location request protocol: builds the URL and the body of a LocationRequest and posts it; the
 * reply reaches the callback.
 */
public abstract class BaseProtocol {

    protected abstract String buildUrl(LocationRequest request, boolean canary, boolean local);

    protected abstract byte[] buildRequestBody(LocationRequest request) throws Exception;

    /**
     * Returns false when the body can't be built; nothing is sent then.
     */
    public boolean send(LocationRequest request, ResponseCallback callback, boolean canary, boolean local) {
        try {
            // LocationRequest keeps its own payload under the same name; this is the HTTP body.
            ((HttpRequest) request).body = buildRequestBody(request);
        } catch (Exception e) {
            // The builder's exception is dropped and the callback is never called.
            return false;
        }
        // The URL is built after the body, so buildUrl sees whatever buildRequestBody set on the
        // request.
        request.url = buildUrl(request, canary, local);
        // LocationResponse reads the reply from the stream.
        request.returnBytes = false;
        // true only means the request was handed over. The reply or the error reaches the
        // callback.
        AmapContext.getNetwork().post(request, callback);
        return true;
    }
}

/*
 * Bridges the generic network callback to location results. For each response it first notifies
 * the optional RequestListener, then parses the body through LocationResponse. It reports exactly
 * one outcome: onLocationResponse on success or onLocationError on failure. Subclasses implement
 * the two outcome methods.
 */
package com.amap.location.protocol;

import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.network.INetwork;
import com.amap.location.support.util.TextUtils;

public abstract class ResponseCallback implements INetwork.ICallback {

    /**
     * This listener is optional. When it is unset, notification is simply skipped.
     */
    private RequestListener listener;

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(HttpResponse response, HttpRequest request) {

        LocationRequest qcsLocationRequest = null;
        // Requests of any other type are passed on as null, both to the listener and to the
        // outcome methods.
        if (request instanceof LocationRequest) {
            qcsLocationRequest = (LocationRequest) request;
        }

        if (listener != null) {
            // The listener runs before the response is parsed, whether the call succeeded or
            // failed.
            listener.onRequest(qcsLocationRequest);
        }

        // 处理异常
        int errorCode = -99;
        Exception exception = null;
        // A null response keeps error code -99 and a null exception.
        if (response != null) {
            exception = response.errorException;
            errorCode = response.errorCode;

            if (errorCode == 0) {
                LocationResponse qcsLocationResponse = new LocationResponse(response);
                AmapLocationNetwork locationNetwork = qcsLocationResponse.getLocation();
                if (locationNetwork != null) {
                    if (null != qcsLocationRequest) {
                        if (!TextUtils.isEmpty(qcsLocationRequest.getRequestId())) {
                            // The request's id becomes the location's server trace id, which ties
                            // the parsed result back to the request object.
                            locationNetwork.setServerTraceId(qcsLocationRequest.getRequestId());
                        }
                    }

                    onLocationResponse(qcsLocationResponse, qcsLocationRequest);
                    // Returning here ensures that a successful response never also triggers
                    // onLocationError.
                    return;
                } else {
                    // A transport success whose body could not be turned into a location is
                    // reported as -98.
                    errorCode = -98;
                }
            }
        }
        // The error callback is reached for a null response, a non-zero transport error code, or
        // -98.
        onLocationError(exception, errorCode, qcsLocationRequest);
    }

    public abstract void onLocationResponse(LocationResponse response, LocationRequest request);

    public abstract void onLocationError(Exception e,
                                         int errorCode,
                                         LocationRequest request);
}

/*
 * Implements INetwork with no network at all: the blocking get and post return null, and the
 * callback forms, upload and cancel do nothing, so a callback passed to them is never invoked.
 */
package com.amap.location.support.network;

import java.io.File;

public class EmptyNetwork implements INetwork {
    @Override
    public HttpResponse post(HttpRequest request) {
        return null;
    }

    @Override
    public HttpResponse get(HttpRequest request) {
        return null;
    }

    @Override
    public void post(HttpRequest request, ICallback callback) {

    }

    @Override
    public void get(HttpRequest request, ICallback callback) {

    }

    @Override
    public void cancelRequest(HttpRequest request) {

    }

    @Override
    public void upLoadFile(String url, String path, File file, ICallback callback) {

    }
}

package com.welbelio;

import android.webkit.ValueCallback;

class StringCallback implements ValueCallback<String> {
    StringCallback(WebViewHelper helper) {
    }

    // The received value is ignored.
    @Override
    public void onReceiveValue(String value) {
    }
}

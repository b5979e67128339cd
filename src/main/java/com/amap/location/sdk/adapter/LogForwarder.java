/*
 * Passes info, s, warning and error logs unchanged to the wrapped ILog, and drops debug logs.
 */
package com.amap.location.sdk.adapter;

import com.amap.location.support.log.ILog;

public class LogForwarder implements ILog {

    private final ILog delegate;

    public LogForwarder(ILog delegate) {
        this.delegate = delegate;
    }

    /**
     * Debug output is discarded; nothing reaches the delegate.
     */
    @Override
    public void d(String tag, String content) {
    }

    @Override
    public void i(String tag, String content) {
        delegate.i(tag, content);
    }

    @Override
    public void s(String tag, String content, String options) {
        delegate.s(tag, content, options);
    }

    @Override
    public void w(String tag, String content) {
        delegate.w(tag, content);
    }

    @Override
    public void e(String tag, String content) {
        delegate.e(tag, content);
    }
}

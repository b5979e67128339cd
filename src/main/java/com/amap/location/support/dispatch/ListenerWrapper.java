/*
 * Binds one listener to a handler created for a given looper. The callback methods send messages
 * through that handler, and the handler passes them back to the abstract handleMessage, so
 * subclasses deliver to the listener on the looper's thread.
 */
package com.amap.location.support.dispatch;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;

public abstract class ListenerWrapper<T> {

    private T mListener;

    private AmapHandler amapHandler;

    /**
     * Adapter that routes handler messages to this wrapper's handleMessage.
     */
    private OnHandleMessage onHandleMessage = new OnHandleMessage() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object obj) {
            ListenerWrapper.this.handleMessage(what, arg1, arg2, obj);
        }
    };

    public ListenerWrapper(T listener, AmapLooper looper) {
        mListener = listener;

        // The handler is created during construction, so AmapContext's handler manager must be
        // ready before any wrapper is built.
        amapHandler = AmapContext.getHandlerThreadManager().createHandler(looper, onHandleMessage);
    }

    public abstract void handleMessage(final int what, int arg1, int arg2, final Object object);

    protected void callback(int what, Object object) {
        amapHandler.sendMessage(what, object);
    }

    protected void callback(int what, int arg1, int arg2, Object object) {
        amapHandler.sendMessage(what, arg1, arg2, object);
    }

    public T getListener() {
        return mListener;
    }
}

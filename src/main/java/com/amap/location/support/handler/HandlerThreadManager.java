/*
 * Factory for handler threads and handlers: a thread is built from a name, a priority on the
 * 1-to-10 constant scale and a listener for its looper. Handlers bind to an AmapLooper or to a raw
 * system looper object.
 */
package com.amap.location.support.handler;

public interface HandlerThreadManager {

    public static final int MIN_PRIORITY = 1;
    public static final int NORM_PRIORITY = 5;
    public static final int MAX_PRIORITY = 10;

    public AmapHandlerThread createHandlerThread(String threadName, int priority, OnLooperPrepared listener);
    public AmapHandler createHandler(AmapLooper looper, OnHandleMessage callback);
    public AmapHandler createHandlerBySystemLooper(Object looper, OnHandleMessage callback);

    public Object getMainLooperObject();
    public Object getMyLooperObject();
    public AmapLooper getMainAmapLooper();
    public AmapLooper getMyAmapLooper();

}

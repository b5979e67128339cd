/*
 * Supplies the Android-backed implementations of the handler abstraction. System Loopers are
 * wrapped in LooperWrapper, HandlerWrapper instances are built over either a wrapped or a raw
 * Looper, and LooperThread background threads are created. The main-thread wrapper is created once
 * and shared by all callers. Each calling thread gets its own cached wrapper through a
 * thread-local.
 */
package com.amap.location.handler;

import android.os.Looper;

import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.HandlerThreadManager;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.handler.OnLooperPrepared;

public class HandlerThreadManagerImpl implements HandlerThreadManager {


    /**
     * Per-thread cache filled lazily by getMyAmapLooper, so repeated calls on one thread return
     * the same wrapper and therefore share its quit flag.
     */
    static final ThreadLocal<AmapLooper> looperThreadLocal = new ThreadLocal<AmapLooper>();

    /**
     * volatile so the double-checked creation in getMainAmapLooper publishes a fully built wrapper
     * to other threads.
     */
    private volatile LooperWrapper mainAmapLooper;

    public LooperThread newLooperThread(String name, int priority, OnLooperPrepared looperPreparedListener) {
        return new LooperThread(name, priority, looperPreparedListener);
    }

    @Override
    public AmapHandler createHandler(AmapLooper amapLooper, OnHandleMessage handleMessage) {
        return new HandlerWrapper(amapLooper, handleMessage);
    }

    @Override
    public AmapHandler createHandlerBySystemLooper(Object looper, OnHandleMessage handleMessage) {
        // Any argument that is not a Looper, including null, yields null instead of a handler.
        if (!(looper instanceof Looper)) {
            return null;
        }
        return new HandlerWrapper((Looper) looper, handleMessage);
    }

    @Override
    public Object getMainLooperObject() {
        return Looper.getMainLooper();
    }

    @Override
    public Object getMyLooperObject() {
        return Looper.myLooper();
    }

    @Override
    public AmapLooper getMainAmapLooper() {
        if (mainAmapLooper == null) {
            synchronized (HandlerThreadManagerImpl.class) {
                if (mainAmapLooper == null) {
                    mainAmapLooper = new LooperWrapper(Looper.getMainLooper());
                }
            }
        }
        return mainAmapLooper;
    }

    @Override
    public AmapLooper getMyAmapLooper() {
        // The first call on a thread wraps whatever Looper.myLooper() returns at that moment and
        // stores it; later calls return the stored wrapper without looking at the thread's Looper
        // again.
        if (looperThreadLocal.get() == null) {
            LooperWrapper looperWrapper = new LooperWrapper(Looper.myLooper());
            looperThreadLocal.set(looperWrapper);
            return looperWrapper;
        }else {
            return looperThreadLocal.get();
        }
    }

    @Override
    public AmapHandlerThread createHandlerThread(String name, int priority, OnLooperPrepared looperPreparedListener) {
        return newLooperThread(name, priority, looperPreparedListener);
    }
}

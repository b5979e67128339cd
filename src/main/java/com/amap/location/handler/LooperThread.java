/*
 * Runs a HandlerThread whose Looper is exposed through a lazily created LooperWrapper. When the
 * thread's Looper is ready, the wrapper is built on that thread and handed to the optional
 * OnLooperPrepared listener. quitThread stops the Looper through HandlerThread.quit.
 */
package com.amap.location.handler;

import android.os.HandlerThread;

import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnLooperPrepared;

/**
 * 对HandlerThread做的一层封装适配
 *
 */
public class LooperThread extends HandlerThread implements AmapHandlerThread {

    /**
     * Looper准备完毕监听者,此回调在子线程执行
     */
    OnLooperPrepared looperPreparedListener;

    volatile AmapLooper amapLooper;

    private Object lock = new Object();

    public LooperThread(String name, int priority, OnLooperPrepared looperPreparedListener) {
        super(name, priority);
        this.looperPreparedListener = looperPreparedListener;
    }

    @Override
    protected void onLooperPrepared() {
        // The wrapper is built before the callback so the listener and later getAmapLooper callers
        // share one instance.
        amapLooper = getAmapLooper();
        if (looperPreparedListener != null) {
            looperPreparedListener.onAmapLooperPrepared(amapLooper);
        }
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public boolean quitThread() {
        // Quits directly through HandlerThread, not through amapLooper, so that wrapper's isQuit
        // flag is not set by this call.
        return super.quit();
    }

    @Override
    public AmapLooper getAmapLooper() {
        if (amapLooper == null) {
            synchronized (lock) {
                if (amapLooper == null) {
                    // HandlerThread.getLooper waits until the Looper is prepared when the thread
                    // has been started.
                    amapLooper = new LooperWrapper(getLooper());
                }
            }
        }
        return amapLooper;
    }
}

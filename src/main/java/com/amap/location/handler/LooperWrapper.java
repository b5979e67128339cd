/*
 * Holds an Android Looper and records, in a volatile flag, whether it was quit through this
 * wrapper; HandlerWrapper reads that flag to refuse work on a stopped loop.
 */
package com.amap.location.handler;

import android.os.Looper;

import com.amap.location.support.handler.AmapLooper;

/**
 * 对Android系统的Looper做的一层包装代理
 *
 */
public class LooperWrapper implements AmapLooper {

    /**
     * Set only by quit and quitSafely of this instance, and never reset.
     */
    private volatile boolean quit;

    /**
     * Android系统的Looper对象
     */
    public Looper looper;

    public LooperWrapper(Looper looper) {
        this.looper = looper;
    }

    public Looper getLooper() {
        return looper;
    }

    /**
     * 退出Looper
     */
    @Override
    public void quit() {
        if (looper != null) {
            // The flag is set before quitting so concurrent senders see it as early as possible; a
            // null Looper leaves it false.
            quit = true;
            looper.quit();
        }
    }

    /**
     * 调用{@link Looper#quitSafely()}退出looper
     */
    @Override
    public void quitSafely() {
        if (looper != null) {
            quit = true;
            looper.quitSafely();
        }
    }

    @Override
    public Object getAndroidLooperObject() {
        return looper;
    }

    /**
     * looper是否退出
     * 
     * @return true->已退出； false->未退出
     */
    @Override
    public boolean isQuit() {
        return quit;
    }
}

/*
 * Contract for a message loop that can be quit, checked, and unwrapped.
 */
package com.amap.location.support.handler;

public interface AmapLooper {

    public void quit();
    public void quitSafely();
    public boolean isQuit();

    public Object getAndroidLooperObject();

}

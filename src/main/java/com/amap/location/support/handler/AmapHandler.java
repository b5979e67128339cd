/*
 * Declares a handler contract that queues messages, made of an int what code, two int arguments
 * and an object payload, or runnables, to run now or after a delay. Pending work can be checked
 * for or removed by code, key or runnable, and the handler exposes its looper.
 */
package com.amap.location.support.handler;

public interface AmapHandler {

    public boolean sendMessage(int what, int arg1, int arg2, Object obj);
    public boolean sendMessage(int what, int arg1, int arg2);
    public boolean sendMessage(int what, Object obj);
    public boolean sendMessage(int what);
    public boolean hasMessages(int what);
    public boolean sendEmptyMessageDelayed(int what, long delay);
    public boolean sendMessageDelayed(int what, int arg1, int arg2, Object obj, long delay);

    public boolean post(Runnable runnable);
    public boolean postDelayed(Runnable runnable, long delay);
    public void removeMessages(int what);
    public void removeCallbacksAndMessages(Object key);
    public void removeCallbacks(Runnable r);
    public void removeCallbacks(Runnable runnable, Object token);

    public AmapLooper getLooper();
    public Object getAndroidHandlerObject();
}

/*
 * Contract for a startable, quittable thread that supplies an AmapLooper.
 */
package com.amap.location.support.handler;

public interface AmapHandlerThread {

    public void start();
    public boolean quitThread();
    public AmapLooper getAmapLooper();

}

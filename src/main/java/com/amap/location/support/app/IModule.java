/*
 * Lifecycle calls for a module, with a query of whether it is running.
 */
package com.amap.location.support.app;

public interface IModule {
    void init();

    void start();

    void stop();

    void release();

    boolean isRunning();
}

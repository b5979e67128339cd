/*
 * Provides one shared BaseCloud instance, built with the name "sp_plugin_cloud", through a holder
 * class that the JVM initializes on first getInstance(). It creates no listener wrapper and
 * ignores listener changes.
 */
package com.amap.location.support.cloud;

import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;

public class PluginCloudManager extends BaseCloud {

    public static class SingletonInstance {
        private static final PluginCloudManager INSTANCE = new PluginCloudManager();
    }

    public static PluginCloudManager getInstance() {
        return SingletonInstance.INSTANCE;
    }

    public PluginCloudManager() {
        super("sp_plugin_cloud");
    }

    @Override
    public ListenerWrapper<IAmapCloudListener> newListenInstance(IAmapCloudListener iAmapCloudListener, AmapLooper amapLooper) {
        return null;
    }

    @Override
    public void onListenChanged() {
    }
}

/*
 * Keeps one instance, made on the first getInstance call through a holder class, and delivers the
 * update and disable messages of BaseCloud to each listener through a wrapper built with that
 * listener's looper. A message reaches a listener only when its object is that listener or a Set
 * holding the listener's key.
 */
package com.amap.location.support.cloud;

import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;

import java.util.Set;

/**
 * The library's cloud config: what LocationCloudRequester fetches, read by section with getCloud.
 * A listener added after a config was stored hears onUpdated once at once.
 */
public class AmapCloudManager extends BaseCloud {

    private static class SingletonInstance {
        private static final AmapCloudManager INSTANCE = new AmapCloudManager();
    }

    public static AmapCloudManager getInstance() {
        return SingletonInstance.INSTANCE;
    }

    public AmapCloudManager() {
        super("sp_amap_cloud");
    }

    @Override
    public boolean addListener(IAmapCloudListener listener, AmapLooper looper) {
        // The replay runs only when the base class accepted the listener and hasCloud reports a
        // stored config, so a rejected listener hears nothing.
        boolean added = super.addListener(listener, looper);
        if (added && hasCloud()) {
            callback(MSG_UPDATED, listener);
        }
        return added;
    }

    @Override
    public ListenerWrapper<IAmapCloudListener> newListenInstance(IAmapCloudListener listener, AmapLooper looper) {
        return new ListenerWrapper<IAmapCloudListener>(listener, looper) {
            @Override
            public void handleMessage(int what, int arg1, int arg2, Object object) {
                IAmapCloudListener l = getListener();
                // The object picks the targets: the listener itself, or a Set of keys; any other
                // object, or a set without this listener's key, leaves the message unhandled here.
                if (object != l && !(object instanceof Set && ((Set<?>) object).contains(l.getKey()))) {
                    return;
                }
                if (what == MSG_UPDATED) {
                    l.onUpdated();
                } else if (what == MSG_DISABLED) {
                    l.onDisabled();
                }
            }
        };
    }

    /**
     * Changes to the set of listeners need no extra work here.
     */
    @Override
    public void onListenChanged() {
    }
}

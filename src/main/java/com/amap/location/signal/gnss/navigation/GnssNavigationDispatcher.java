/*
 * Relays GNSS navigation messages and status changes from the SignalEngine to registered listeners
 * through GnssNavigationWrapper. The engine callback is held only while the listener count is
 * above zero. Events are forwarded unfiltered: the navigation object goes as arg under code 1, and
 * the status goes as para1 under code 2.
 */
package com.amap.location.signal.gnss.navigation;

import com.amap.location.signal.engine.SignalEngine;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapGnssNavigation;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.gnss.AmapGnssNavigationListener;

public class GnssNavigationDispatcher extends Dispatcher implements AmapGnssNavigationListener {

    public ListenerWrapper<AmapGnssNavigationListener> createWrapper(AmapGnssNavigationListener listener, AmapLooper looper) {
        return new GnssNavigationWrapper(listener, looper);
    }

    @Override
    public void onListenChanged() {
        if (getSize() > 0 && !mHasStart) {
            // A failed registration leaves mHasStart false, so the next listener change retries.
            mHasStart = SignalEngine.getInstance().registerGnssNavigationMessageCallback(this, AmapContext.getWorkLooper());
        } else if (getSize() == 0 && mHasStart) {
            mHasStart = false;
            SignalEngine.getInstance().unregisterGnssNavigationMessageCallback(this);
        }
    }

    @Override
    public void onGnssNavigationMessageReceived(AmapGnssNavigation event) {
        callback(1, event);
    }

    @Override
    public void onStatusChanged(int status) {
        callback(2, status, 0, null);
    }

    @Override
    public ListenerWrapper newListenInstance(Object listener, AmapLooper looper) {
        return createWrapper((AmapGnssNavigationListener) listener, looper);
    }
}

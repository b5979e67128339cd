/*
 * Unpacks dispatcher messages on the listener's looper. Code 1 casts arg to the navigation
 * message, which may be null, and code 2 passes para1 on as the status.
 */
package com.amap.location.signal.gnss.navigation;

import com.amap.location.support.bean.gnss.AmapGnssNavigation;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.gnss.AmapGnssNavigationListener;

public class GnssNavigationWrapper extends ListenerWrapper<AmapGnssNavigationListener> {

    public GnssNavigationWrapper(AmapGnssNavigationListener listener, AmapLooper looper) {
        super(listener, looper);
    }

    @Override
    public void handleMessage(int what, int para1, int para2, Object arg) {
        switch (what) {
            case 1:
                getListener().onGnssNavigationMessageReceived((AmapGnssNavigation) arg);
                break;
            case 2:
                getListener().onStatusChanged(para1);
            default:
                break;
        }

    }

}

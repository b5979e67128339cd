/*
 * Delivers Wi-Fi scan updates to one AmapWifiListener on the looper given to ListenerWrapper.
 * Message type 1 carries the scan list in msg and the serial-change flag in arg1; any other type
 * is ignored.
 */
package com.amap.location.signal.g;

import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.wifi.AmapWifiListener;

import java.util.List;

public class WifiListenerWrapper extends ListenerWrapper<AmapWifiListener> {

    public WifiListenerWrapper(AmapWifiListener listener, AmapLooper looper) {
        super(listener, looper);
    }

    @Override
    public void handleMessage(int type, int arg1, int arg2, Object msg) {
        switch (type) {
        case 1:
            // arg1 is 1 or 0, as packed by WifiManagerImpl.onWifiInfoChanged; a null list is
            // dropped rather than passed on.
            boolean serialChanged = arg1 > 0;
            if (null != msg) {
                getListener().onWifiInfoChanged((List<AmapWifi>)msg, serialChanged);
            }
            break;
        default:
            break;
        }
    }
}

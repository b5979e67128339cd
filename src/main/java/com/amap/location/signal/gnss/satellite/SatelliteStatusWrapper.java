/*
 * Turns dispatcher codes back into AmapSatelliteStatusListener calls on the listener's looper.
 * Code 1 is start and code 2 is stop. Code 3 is first fix, with the time in para1. Code 4 is a
 * satellite change, with the fix count in para1 and HDOP times 100 in para2.
 */
package com.amap.location.signal.gnss.satellite;

import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;

import java.util.List;

public class SatelliteStatusWrapper extends ListenerWrapper<AmapSatelliteStatusListener> {

    public SatelliteStatusWrapper(AmapSatelliteStatusListener listener, AmapLooper looper) {
        super(listener, looper);
    }

    @Override
    public void handleMessage(int what, int para1, int para2, Object arg) {
        switch (what) {
            case 1:
                getListener().onStarted();
                break;
            case 2:
                getListener().onStopped();
                break;
            case 3:
                getListener().onFirstFix(para1);
                break;
            case 4:
                // A change that arrives with a null list is dropped rather than delivered.
                if (arg != null) {
                    List<AmapSatellite> mList = (List<AmapSatellite>) arg;
                    // Dividing by 100f restores HDOP as a float, so 123 gives 1.23.
                    getListener().onSatelliteChanged(para1, para2 / 100f, mList);
                }
                break;
            default:
                break;
        }

    }

}

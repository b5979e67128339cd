/*
 * Rebuilds the NMEA timestamp from the two message ints and hands the sentence to one
 * AmapNmeaListener on its looper. Only code 1 is acted on.
 */
package com.amap.location.signal.gnss.nmea;

import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.gnss.AmapNmeaListener;
import com.amap.location.support.util.DataTypeUtils;

public class NmeaWrapper extends ListenerWrapper<AmapNmeaListener> {

    public NmeaWrapper(AmapNmeaListener listener, AmapLooper looper) {
        super(listener, looper);
    }

    @Override
    public void handleMessage(int what, int para1, int para2, Object arg) {
        switch (what) {
            case 1:
                long time = DataTypeUtils.getLong(para1, para2);
                // Messages with a null sentence are dropped.
                if (arg != null) {
                    getListener().onNmeaReceived(time, (String) arg);
                }
        }
    }
}

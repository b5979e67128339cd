/*
 * Forwards NMEA sentences from the SignalEngine to registered listeners through NmeaWrapper, and
 * remembers the latest GGA sentence for getGgaFields. The engine listener is added when the first
 * listener arrives and removed when the last one leaves.
 */
package com.amap.location.signal.gnss.nmea;

import com.amap.location.signal.engine.SignalEngine;
import com.amap.location.support.AmapContext;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.gnss.AmapNmeaListener;
import com.amap.location.support.util.DataTypeUtils;
import com.amap.location.support.util.TextUtils;

public class NmeaDispatcher extends Dispatcher implements AmapNmeaListener {

    private String tag = "nmeamgr";
    private String lastGgaSentence;
    private long lastGgaTime = 0;

    public ListenerWrapper<AmapNmeaListener> createWrapper(AmapNmeaListener listener, AmapLooper looper) {
        return new NmeaWrapper(listener, looper);
    }

    @Override
    public void onListenChanged() {
        if (getSize() > 0 && !mHasStart) {
            mHasStart = SignalEngine.getInstance().addNmeaListener(this, AmapContext.getWorkLooper());

        } else if (getSize() == 0 && mHasStart) {
            mHasStart = false;
            SignalEngine.getInstance().removeNmeaListener(this);
        }
    }

    @Override
    public void onNmeaReceived(long timestamp, String sentence) {
        // Any sentence containing GGA anywhere replaces the cached one, together with its own
        // timestamp.
        if (!TextUtils.isEmpty(sentence) && sentence.contains("GGA")) {
            lastGgaSentence = sentence;
            lastGgaTime = timestamp;
        }

        // The long timestamp is split into two ints to fit the message parameters, and NmeaWrapper
        // rejoins them with DataTypeUtils.getLong.
        int[] data = DataTypeUtils.parseInt(timestamp);
        callback(1, data[0], data[1], sentence);
    }

    public String[] getGgaFields(long timestamp) {
        // The caller's timestamp must be on the same clock as the NMEA timestamps. With a GGA
        // cached at 10000, a query at 10800 returns fields and one at 11200 returns null.
        // String.split drops trailing empty fields.
        if (!TextUtils.isEmpty(lastGgaSentence) && Math.abs(timestamp - lastGgaTime) <= 1000)  {
            return lastGgaSentence.split(",");
        }

        return null;
    }

    @Override
    public ListenerWrapper newListenInstance(Object listener, AmapLooper looper) {
        return createWrapper((AmapNmeaListener) listener, looper);
    }
}

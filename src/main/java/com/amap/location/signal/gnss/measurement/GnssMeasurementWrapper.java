/*
 * Runs on the listener's looper and turns dispatcher messages back into calls on one
 * AmapGnssMeasurementListener. Code 1 carries a measurement batch packed in a two-slot Object
 * array, and code 2 carries a status in para1.
 */
package com.amap.location.signal.gnss.measurement;

import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;

import java.util.List;

public class GnssMeasurementWrapper extends ListenerWrapper<AmapGnssMeasurementListener> {

    public GnssMeasurementWrapper(AmapGnssMeasurementListener listener, AmapLooper looper) {
        super(listener, looper);
    }

    @Override
    public void handleMessage(int what, int para1, int para2, Object arg) {
        switch (what) {
            case 1:
                // A null arg drops the message. Null slots in the array are passed on as a null
                // list or a null clock.
                if (arg != null) {
                    // A failed cast, or an exception thrown by the listener, is logged and
                    // swallowed so it does not escape handleMessage.
                    try {
                        Object[] dataArr = (Object[]) arg;
                        List<AmapGnssMeasurement> mList = null;
                        if (dataArr[0] != null) {
                            mList = (List<AmapGnssMeasurement>) dataArr[0];
                        }
                        AmapGnssClock clock = null;
                        if (dataArr[1] != null) {
                            clock = (AmapGnssClock) dataArr[1];
                        }
                        getListener().onGnssMeasurementsReceived(mList, clock);
                    } catch (Exception e) {
                        ALLog.d(e);
                    }
                }
                break;
            case 2:
                getListener().onStatusChanged(para1);
                break;
            default:
                break;
        }
    }
}

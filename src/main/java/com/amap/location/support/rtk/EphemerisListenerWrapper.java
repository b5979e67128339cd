/*
 * Filters ephemeris-change messages for one listener. It unpacks the {path, name, isUpdate} array
 * that the manager posts and drops incomplete arrays. It calls onChange on the first valid
 * message, and after that only on messages flagged as updates. Messages are handled on the looper
 * given to the constructor.
 */
package com.amap.location.support.rtk;

import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.TextUtils;

public class EphemerisListenerWrapper extends ListenerWrapper<EphemerisListener> {
    public static final int MSG_EPHEMERIS_CHANGED = 100;

    /**
     * Held per wrapper, so each listener can receive one non-update replay; it is cleared only
     * after a delivery.
     */
    private boolean mFirst = true;

    public EphemerisListenerWrapper(EphemerisListener listener, AmapLooper looper) {
        super(listener, looper);
    }

    @Override
    public void handleMessage(int what, int arg1, int arg2, Object obj) {
        if (obj == null) {
            return;
        }

        if (what == MSG_EPHEMERIS_CHANGED) {
            try {
                // A non-array obj or a non-String element throws ClassCastException, which is
                // caught and logged below.
                Object[] objs = (Object[])obj;
                if (objs.length < 3) {
                    ALLog.w("Ephemeris", "objs size:" + objs.length);
                    return;
                }

                String fileName = "";
                if (objs[0] != null) {
                    fileName = (String)objs[0];
                }

                if (TextUtils.isEmpty(fileName)) {
                    return;
                }

                String sourceName = "";
                if (objs[1] != null) {
                    sourceName = (String)objs[1];
                }

                if (TextUtils.isEmpty(sourceName)) {
                    return;
                }

                // A missing flag counts as false, so such a message passes only while mFirst is
                // true.
                boolean isUpdate = false;
                if (objs[2] != null) {
                    isUpdate = (boolean)objs[2];
                }

                EphemerisListener listener = getListener();
                if (listener == null) {
                    return;
                }

                // 回调条件:1.第一次(无论是否更新),2.之后只有检测更新时调用
                if (isUpdate || mFirst) {
                    listener.onChange(fileName, sourceName);
                    mFirst = false;
                }
            } catch (Exception e) {
                ALLog.d(e);
            }
        }
    }
}

/*
 * Delivers phone-status changes to one PhoneStatListener on its looper. It rebuilds the long
 * action from the two message ints and passes the JSON payload on, or null when none came.
 */
package com.amap.location.signal.phonestat;

import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.status.PhoneStatListener;
import com.amap.location.support.util.DataTypeUtils;

import org.json.JSONObject;

public class PhoneStatWrapper extends ListenerWrapper<PhoneStatListener> {

    public PhoneStatWrapper(PhoneStatListener listener, AmapLooper looper) {
        super(listener, looper);
    }

    @Override
    public void handleMessage(int what, int para1, int para2, Object arg) {
        switch (what) {
            case 1:
                long action = DataTypeUtils.getLong(para1, para2);
                JSONObject data = null;
                if(arg != null){
                    data = (JSONObject) arg;
                }
                // Delivers only when the listener's mask covers every bit of the action. A mask of
                // 0b01 accepts action 0b01 but not 0b11, and an action of 0 always passes.
                if ((getListener().getAction() & action) == action) {
                    getListener().onChange(action, data);
                }
                break;
        }
    }
}

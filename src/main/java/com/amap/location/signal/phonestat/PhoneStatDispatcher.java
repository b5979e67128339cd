/*
 * Acts both as the phone-status manager handed to clients and as a single listener on
 * PhoneStatEngine. Each client listener declares a bitmask of actions through getAction. The
 * dispatcher ORs these masks and reports the union as its own getAction, so one engine
 * subscription covers every client. Changes are fanned out to PhoneStatWrapper instances, which
 * filter them by each client's own mask. The status queries bypass the listeners and read the
 * engine directly.
 */
package com.amap.location.signal.phonestat;

import com.amap.location.signal.engine.PhoneStatEngine;
import com.amap.location.support.AmapContext;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.status.IPhoneStatManager;
import com.amap.location.support.signal.status.PhoneStatListener;
import com.amap.location.support.util.DataTypeUtils;

import org.json.JSONObject;

public class PhoneStatDispatcher extends Dispatcher implements IPhoneStatManager, PhoneStatListener {

    /**
     * Union mask from the previous onListenChanged, kept to notice when the union changes.
     */
    private long lastActions = 0;
    private long actionMask = 0;

    /**
     * Listeners with masks 0b01 and 0b10 give 0b11. With no listeners the result is 0.
     */
    private long computeActionMask() {
        long action = 0;
        for (Object listener : getListeners()) {
            action |= ((PhoneStatListener) listener).getAction();
        }
        return action;
    }

    public ListenerWrapper<PhoneStatListener> createWrapper(PhoneStatListener wrapper, AmapLooper looper) {
        return new PhoneStatWrapper(wrapper, looper);
    }

    @Override
    public void onListenChanged() {
        long action = computeActionMask();
        actionMask = action;
        // Re-registers whenever the union changes, even while already started. For example, if the
        // 0b10 listener leaves, 0b01 differs from the stored 0b11, so addStatusListener is called
        // again.
        if (action > 0 && (!mHasStart || actionMask != lastActions)) {
            mHasStart = PhoneStatEngine.getInstance().addStatusListener(this, AmapContext.getWorkLooper());
        } else if (action == 0) {
            mHasStart = false;
            PhoneStatEngine.getInstance().removeStatusListener(this);
        }
        // Saved after both branches, so the next call compares against this union.
        lastActions = actionMask;
    }

    @Override
    public boolean addStatusListener(PhoneStatListener listener, AmapLooper looper) {
        // Client listeners are held in the Dispatcher base, not in the engine.
        return addListener(listener, looper);
    }

    @Override
    public boolean removeStatusListener(PhoneStatListener listener) {
        return removeListener(listener);
    }

    /**
     * These queries read the PhoneStatEngine singleton directly and work whether or not any
     * listener is registered.
     */
    @Override
    public boolean isAirplaneModeOn() {
        return PhoneStatEngine.getInstance().isAirplaneModeOn();
    }

    @Override
    public boolean isLocationOn() {
        return PhoneStatEngine.getInstance().isLocationOn();
    }

    @Override
    public boolean isScreenOn() {
        return PhoneStatEngine.getInstance().isScreenOn();
    }

    @Override
    public boolean hasCoarseLocationPermission() {
        return PhoneStatEngine.getInstance().hasCoarseLocationPermission();
    }

    @Override
    public boolean hasFineLocationPermission() {
        return PhoneStatEngine.getInstance().hasFineLocationPermission();
    }

    @Override
    public boolean hasLocationPermission() {
        return PhoneStatEngine.getInstance().hasLocationPermission();
    }

    @Override
    public boolean hasStoragePermission() {
        return PhoneStatEngine.getInstance().hasStoragePermission();
    }

    @Override
    public boolean hasReadPhoneStatePermission() {
        return PhoneStatEngine.getInstance().hasReadPhoneStatePermission();
    }

    @Override
    public boolean isActiveNetworkMetered() {
        return PhoneStatEngine.getInstance().isActiveNetworkMetered();
    }

    @Override
    public boolean isLocationDim() {
        return PhoneStatEngine.getInstance().isLocationDim();
    }

    @Override
    public int getProcessImportance() {
        return PhoneStatEngine.getInstance().getProcessImportance();
    }

    @Override
    public int getProcessImportance(String processName) {
        return PhoneStatEngine.getInstance().getProcessImportance(processName);
    }

    @Override
    public void onChange(long action, JSONObject jsonObject) {
        // The long action is split into two ints for the message, and PhoneStatWrapper rebuilds
        // it.
        int[] data = DataTypeUtils.parseInt(action);
        callback(1, data[0], data[1], jsonObject);
    }

    @Override
    public long getAction() {
        // Returns the union of client masks computed in onListenChanged, not any single client's
        // mask.
        return actionMask;
    }

    @Override
    public ListenerWrapper newListenInstance(Object listener, AmapLooper looper) {
        return createWrapper((PhoneStatListener) listener, looper);
    }
}

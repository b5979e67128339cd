/*
 * Static hub that fans host events out to registered listeners. Locations go to every location
 * listener and parameter strings to every parameter listener. Broadcasts go to listeners whose
 * action equals the message code, and signals to those whose type mask covers the signal type.
 * Each channel has its own set, so a listener is registered at most once per channel (by equals)
 * and stays until removed. Delivery runs synchronously on the caller's thread.
 */
package com.amap.location.support.icecream;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.util.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 提供和宿主交互接口
 */
public class IcecreamHostUtils {
    /**
     * Read once from the cloud setting "signalCol" (default false) on the first sendSignal call
     * and then cached, so later changes to that setting are not picked up.
     */
    private static Boolean sSendSignalEnable = null;

    /**
     * The copy-on-write sets are iterated over a snapshot, so listeners may add or remove
     * themselves during delivery. The two HashSets are guarded by locking the set itself, and
     * their callbacks run while that lock is held.
     */
    private static Set<AmapLocationListener> sLocationListeners = new CopyOnWriteArraySet<AmapLocationListener>();
    private static Set<IcecreamParamListener> sParamListeners = new HashSet<IcecreamParamListener>();
    private static Set<IcecreamBroadcastListener> sBroadcastListeners = new HashSet<IcecreamBroadcastListener>();
    private static Set<IcecreamSignalListener> sSystemSignalListeners = new CopyOnWriteArraySet<IcecreamSignalListener>();

    public static void sendLocation(AmapLocation amapLocation) {
        if(amapLocation == null) {
            return;
        }
        for(AmapLocationListener l : sLocationListeners) {
            AmapLocationListener locationListener;
            if((locationListener = l) != null) {
                locationListener.onLocationChanged(amapLocation);
            }
        }
    }

    public static void sendSignal(long type, Object... datas) {
        if(sSendSignalEnable == null) {
            sSendSignalEnable = AmapCloudManager.getInstance().getCloud("signalCol", false);
        }
        if (sSendSignalEnable) {
            for (IcecreamSignalListener l : sSystemSignalListeners) {
                IcecreamSignalListener listener;
                // A listener matches when its mask contains every bit of type. With mask CELL|WIFI
                // (0x6), type WIFI (0x4) gives 0x6 & 0x4 = 0x4 and is delivered, while GSP (0x1)
                // gives 0 and is skipped.
                if ((listener = l) != null && (listener.getType() & type) == type) {
                    listener.onSignalReceive(type, datas);
                }
            }
        }
    }

    public static void sendParam(String params) {
        // Null or empty strings are dropped before any listener runs.
        if(TextUtils.isEmpty(params)) {
            return;
        }
        synchronized (sParamListeners) {
            for(IcecreamParamListener l : sParamListeners) {
                IcecreamParamListener paramListener;
                if((paramListener = l) != null) {
                    paramListener.onParamChanged(params);
                }
            }
        }
    }
    public static void sendBroadcast(int what, long arg1, long arg2, Object obj) {
        synchronized (sBroadcastListeners) {
            for(IcecreamBroadcastListener l : sBroadcastListeners) {
                IcecreamBroadcastListener broadcastListener;
                // Only exact equality with getAction is checked, so each listener receives a
                // single message code.
                if((broadcastListener = l) != null &&
                        broadcastListener.getAction() == what) {
                    broadcastListener.handleMessage(what, arg1, arg2, obj);
                }
            }
        }
    }

    public static void addLocationListener(AmapLocationListener l) {
        if(l == null) {
            return;
        }
        // Adding the same listener twice has no effect because the set keeps one copy.
        sLocationListeners.add(l);
    }

    public static void removeLocationListener(AmapLocationListener l) {
        if(l == null) {
            return;
        }
        sLocationListeners.remove(l);
    }

    public static void addParamListener(IcecreamParamListener l) {
        if(l == null) {
            return;
        }
        synchronized (sParamListeners) {
            sParamListeners.add(l);
        }
    }

    public static void removeParamListener(IcecreamParamListener l) {
        if(l == null) {
            return;
        }
        synchronized (sParamListeners) {
            sParamListeners.remove(l);
        }
    }


    public static void addBroadcastListener(IcecreamBroadcastListener l) {
        if(l == null) {
            return;
        }
        synchronized (sBroadcastListeners) {
            sBroadcastListeners.add(l);
        }
    }

    public static void removeBroadcastListener(IcecreamBroadcastListener l) {
        if(l == null) {
            return;
        }
        synchronized (sBroadcastListeners) {
            sBroadcastListeners.remove(l);
        }
    }


    public static void addSystemSignalListener(IcecreamSignalListener l) {
        if(l == null) {
            return;
        }
        sSystemSignalListeners.add(l);
    }

    public static void removeSystemSignalListener(IcecreamSignalListener l) {
        if(l == null) {
            return;
        }
        sSystemSignalListeners.remove(l);
    }
}

/*
 * Turns Android system broadcasts and one settings change into numbered state-change callbacks for
 * a single PhoneStatListener, and answers direct queries about airplane mode, location, screen,
 * permissions, metered network and approximate location. addStatusListener reads the listener's
 * action bitmask, builds an IntentFilter and optionally registers a ContentObserver, both on the
 * app context. Received events become internal message codes and go through
 * dispatchPhoneStateMessage, which debounces them on a handler bound to the work looper before the
 * listener sees them. The receiver, observer and handler all read the shared statusListener field,
 * so a listener must be added before events can be delivered.
 */
package com.amap.location.signal.impl.bluetooth;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.amap.location.signal.impl.helper.PermissionChecker;
import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.signal.impl.manu.DefaultDimLocator;
import com.amap.location.signal.impl.manu.HuaweiDimLocator;
import com.amap.location.signal.impl.manu.VivoDimLocator;
import com.amap.location.signal.impl.manu.XiaomiDimLocator;
import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.status.IPhoneStatManager;
import com.amap.location.support.signal.status.PhoneStatListener;
import com.amap.location.support.util.ManuUtil;

import org.json.JSONObject;

public class PhoneStatManagerImpl implements IPhoneStatManager {

    /**
     * Created once in the constructor and reused across addStatusListener calls, so
     * unregisterStateReceiver always passes the same instance Android holds.
     */
    private BroadcastReceiver phoneStateReceiver;
    private final String tag;
    private PhoneStatListener statusListener;
    /**
     * Track whether the receiver or the observer was registered, so removal only unregisters what
     * addStatusListener actually set up.
     */
    private boolean receiverRegistered;
    private boolean observerRegistered;
    private ContentObserver settingsObserver;
    /**
     * Built lazily on the first dispatch rather than in the constructor.
     */
    private AmapHandler messageHandler;

    public PhoneStatManagerImpl() {
        tag = "systemphnprd";
        receiverRegistered = false;
        observerRegistered = false;
        // The observer's callbacks run on the work looper when one exists and fall back to the
        // main looper, so the registering thread needs no looper of its own.
        Looper looper = null;
        if (AmapContext.getWorkLooper() != null) {
            looper =(Looper) AmapContext.getWorkLooper().getAndroidLooperObject();
        } else {
            looper = Looper.getMainLooper();
        }
        settingsObserver = new ContentObserver(new Handler(looper)) {
            public void onChange(boolean selfChange) {
                // A change of the watched setting becomes internal code 7, which the handler
                // reports to the listener as flag 128.
                dispatchPhoneStateMessage(7, null);
            }
        };
        phoneStateReceiver = new BroadcastReceiver() {
            public void onReceive(Context ctx, Intent intent) {
                // Events that arrive before a listener is set are dropped.
                if (intent != null && statusListener != null) {
                    if ("android.location.PROVIDERS_CHANGED".equals(intent.getAction())
                            || "android.location.MODE_CHANGED".equals(intent.getAction())) {
                        // Each branch maps an action to an internal code from 1 to 8, which the
                        // handler later turns into the listener's flag bit; for example
                        // WIFI_STATE_CHANGED becomes code 4 and is delivered as onChange(8).
                        dispatchPhoneStateMessage(1, null);
                    } else if ("android.intent.action.AIRPLANE_MODE".equals(intent.getAction())) {
                        dispatchPhoneStateMessage(2, null);
                    } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                        dispatchPhoneStateMessage(3, null);
                    } else if ("android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())
                            || "android.net.wifi.action.REQUEST_SCAN_ALWAYS_AVAILABLE".equals(intent.getAction())) {
                        dispatchPhoneStateMessage(4, null);
                    } else if ("android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
                        dispatchPhoneStateMessage(5, null);
                    } else if ("android.intent.action.SCREEN_ON".equals(intent.getAction())
                            || "android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                        dispatchPhoneStateMessage(6, null);
                    } else if ("android.bluetooth.adapter.action.STATE_CHANGED"
                            .equals(intent.getAction())) {
                        // Only states 12 and 10 are forwarded; any other state, including the
                        // default 0 when the extra is missing, is ignored.
                        int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0);
                        if (state == 12 || state == 10) {
                            dispatchPhoneStateMessage(8, null);
                        }
                    } else if ("android.intent.action.ACTION_SHUTDOWN".equals(intent.getAction())) {
                        // Shutdown bypasses the debouncing handler and calls the listener at once
                        // on the receiver's thread, without the one-second delay.
                        statusListener.onChange(64, null);
                    }
                }
            }
        };
    }

    /**
     * True only on API 31 and later when fine location is denied but coarse location is granted.
     */
    private boolean isApproximateLocationOnly() {
        return Build.VERSION.SDK_INT >= 31 && !PermissionChecker.checkPermission("android.permission.ACCESS_FINE_LOCATION") &&
                PermissionChecker.checkPermission("android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * Exceptions, such as unregistering an observer that is not registered, are logged and
     * swallowed.
     */
    private void unregisterSettingsObserver() {
        try {
            Context context = (Context) AmapContext.getContext();
            ContentResolver resolver = context.getContentResolver();
            resolver.unregisterContentObserver(settingsObserver);
        } catch (Exception ex) {
            ALLog.w(tag, "", ex);
        }
    }

    /**
     * Android throws if the receiver is not registered; that case is logged and swallowed here.
     */
    private void unregisterStateReceiver() {
        try {
            Context context = (Context) AmapContext.getContext();
            context.unregisterReceiver(phoneStateReceiver);
        } catch (Exception ex) {
            ALLog.w(tag, "", ex);
        }
    }

    /**
     * Debounces per code: removing any pending message with the same code before posting a new one
     * 1000 ms later collapses a burst into one callback. Example: three CONNECTIVITY_CHANGE
     * broadcasts 300 ms apart each replace the pending code 3, so onChange(4) fires once, about
     * 1000 ms after the third.
     */
    private void dispatchPhoneStateMessage(int what, Object obj) {
        if (messageHandler == null) {
            // The class-level lock with the second null check keeps two threads dispatching at the
            // same moment from both creating a handler.
            synchronized (PhoneStatManagerImpl.class) {
                if (messageHandler == null) {
                    initMessageHandler();
                }
            }
        }
        messageHandler.removeMessages(what);
        messageHandler.sendMessageDelayed(what, 0, 0, obj, 1000);
    }

    private void initMessageHandler() {
        // The handler runs on the work looper; arg1 and arg2 are always sent as 0 and are ignored
        // here.
        messageHandler = AmapContext.getHandlerThreadManager().createHandler(
                AmapContext.getWorkLooper(),
                new OnHandleMessage() {
                    @Override
                    public void handleMessage(int what, int arg1, int arg2, Object obj) {
                        ALLog.i(tag, "phone state changed:" + what);
                        switch (what) {
                            case 1:
                                // obj reaches the listener only when it is a JSONObject; all
                                // dispatches shown pass null, so the listener receives null.
                                statusListener.onChange(1, (JSONObject) (obj instanceof JSONObject ? obj : null));
                                break;
                            case 2:
                                statusListener.onChange(2, (JSONObject) (obj instanceof JSONObject ? obj : null));
                                break;
                            case 3:
                                statusListener.onChange(4, (JSONObject) (obj instanceof JSONObject ? obj : null));
                                break;
                            case 4:
                                statusListener.onChange(8, (JSONObject) (obj instanceof JSONObject ? obj : null));
                                break;
                            case 5:
                                statusListener.onChange(16, (JSONObject) (obj instanceof JSONObject ? obj : null));
                                break;
                            case 6:
                                statusListener.onChange(32, (JSONObject) (obj instanceof JSONObject ? obj : null));
                                break;
                            case 7:
                                // Codes 7 and 8 map to 128 and 256, skipping 64, which the
                                // receiver's shutdown branch reports directly.
                                statusListener.onChange(128, (JSONObject) (obj instanceof JSONObject ? obj : null));
                                break;
                            case 8:
                                statusListener.onChange(256, (JSONObject) (obj instanceof JSONObject ? obj : null));
                                break;
                        }
                    }
                }
        );
    }

    @Override
    public boolean addStatusListener(PhoneStatListener listener, AmapLooper looper) {
        // Replaces any earlier listener; only one listener is held at a time.
        statusListener = listener;
        // Each bit of the mask selects a group of actions; for example a mask of 1|128 = 129 adds
        // the two location actions to the filter and also registers the settings observer.
        long listenerFlag = listener.getAction();
        IntentFilter filter = new IntentFilter();
        if ((listenerFlag & 1) == 1) {
            filter.addAction("android.location.PROVIDERS_CHANGED");
            filter.addAction("android.location.MODE_CHANGED");
        }
        if ((listenerFlag & 2) == 2) {
            filter.addAction("android.intent.action.AIRPLANE_MODE");
        }
        if ((listenerFlag & 4) == 4) {
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        }
        if ((listenerFlag & 8) == 8) {
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.wifi.action.REQUEST_SCAN_ALWAYS_AVAILABLE");
        }
        if ((listenerFlag & 16) == 16) {
            filter.addAction("android.net.wifi.STATE_CHANGE");
        }
        if ((listenerFlag & 32) == 32) {
            filter.addAction("android.intent.action.SCREEN_OFF");
            filter.addAction("android.intent.action.SCREEN_ON");
        }
        if ((listenerFlag & 64) == 64) {
            filter.addAction("android.intent.action.ACTION_SHUTDOWN");
        }
        if ((listenerFlag & 256) == 256) {
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        }

        // Earlier registrations are removed first, so a second call with a different mask does not
        // leave the old receiver or observer active.
        if (receiverRegistered) {
            unregisterStateReceiver();
        }
        if (observerRegistered) {
            unregisterSettingsObserver();
        }
        boolean addResult = false;

        // Bit 128 has no broadcast action; it is served by observing the global
        // wifi_scan_always_enabled setting.
        if ((listenerFlag & 128) == 128) {
            try {
                Context context = (Context) AmapContext.getContext();
                ContentResolver resolver = context.getContentResolver();
                resolver.registerContentObserver(
                        Settings.Global.getUriFor("wifi_scan_always_enabled"), false, settingsObserver);
                observerRegistered = true;
                addResult = true;
            } catch (Exception ex) {
                ALLog.w(tag, "", ex);
            }
        }
        // With an empty filter no receiver is registered, so a mask of only 128 sets up the
        // observer alone.
        if (filter.countActions() > 0) {
            try {
                // From API 34 the three-argument overload is used with RECEIVER_EXPORTED, so the
                // receiver can take broadcasts sent by the system and other apps.
                if (Build.VERSION.SDK_INT >= 34) {
                    ((Context) AmapContext.getContext()).registerReceiver(phoneStateReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    ((Context) AmapContext.getContext()).registerReceiver(phoneStateReceiver, filter);
                }
                receiverRegistered = true;
                addResult = true;
            } catch (Exception ex) {
                ALLog.w(tag, "", ex);
            }
        }
        // True when at least one of the two registrations succeeded; false for a mask with none of
        // the known bits or when every attempted registration throws.
        return addResult;
    }

    @Override
    public boolean removeStatusListener(PhoneStatListener listener) {
        // Both the receiver and the settings observer are unregistered here, and the method
        // always returns true.
        if (receiverRegistered) {
            unregisterStateReceiver();
            receiverRegistered = false;
        }
        if (observerRegistered) {
            unregisterSettingsObserver();
            observerRegistered = false;
        }
        return true;
    }

    @Override
    public boolean isAirplaneModeOn() {
        Context context = (Context) AmapContext.getContext();
        ContentResolver resolver = context.getContentResolver();
        try {
            int airplaneMode;
            // Airplane mode lives in Settings.Global from API 17; any nonzero value counts as on,
            // and a missing value reads as 0.
            if (Build.VERSION.SDK_INT >= 17) {
                airplaneMode = Settings.Global.getInt(resolver, "airplane_mode_on", 0);
            } else {
                airplaneMode = Settings.System.getInt(resolver, "airplane_mode_on", 0);
            }
            return airplaneMode != 0;
        } catch (SecurityException ex) {
            ALLog.w(tag, "", ex);
        } catch (Throwable ex) {
            ALLog.w(tag, "", ex);
        }
        // Reached only when reading the setting throws, so errors report airplane mode as off.
        return false;
    }

    @Override
    public boolean isLocationOn() {
        try {
            // On API 28 and later the system's own aggregate is used; earlier, location is off
            // when location_mode is 0 and otherwise on when either the gps or the network provider
            // is enabled.
            if (Build.VERSION.SDK_INT >= 28) {
                return SystemServices.getLocationManager().isLocationEnabled();
            } else {
                Context context = (Context) AmapContext.getContext();
                ContentResolver resolver = context.getContentResolver();
                if (Settings.Secure.getInt(resolver, "location_mode", 0) == 0) {
                    return false;
                } else if (SystemServices.getLocationManager().isProviderEnabled("gps")) {
                    return true;
                } else if (!SystemServices.getLocationManager().isProviderEnabled("network")) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception ex) {
            // Any failure reports location as off.
            ALLog.d(ex);
            return false;
        }
    }

    @Override
    public boolean isScreenOn() {
        // isInteractive takes over from isScreenOn from API 20.
        if (Build.VERSION.SDK_INT >= 20) {
            return SystemServices.getPowerManager().isInteractive();
        } else {
            return SystemServices.getPowerManager().isScreenOn();
        }
    }

    @Override
    public boolean hasCoarseLocationPermission() {
        return PermissionChecker.checkPermission("android.permission.ACCESS_COARSE_LOCATION");
    }

    @Override
    public boolean hasFineLocationPermission() {
        return PermissionChecker.checkPermission("android.permission.ACCESS_FINE_LOCATION");
    }

    @Override
    public boolean hasLocationPermission() {
        // True when either fine or coarse location is granted.
        return PermissionChecker.checkPermission("android.permission.ACCESS_FINE_LOCATION") ||
                PermissionChecker.checkPermission("android.permission.ACCESS_COARSE_LOCATION");
    }

    @Override
    public boolean hasStoragePermission() {
        return PermissionChecker.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Override
    public boolean hasReadPhoneStatePermission() {
        return PermissionChecker.checkPermission("android.permission.READ_PHONE_STATE");
    }

    @Override
    public boolean isActiveNetworkMetered() {
        return SystemServices.getConnectivityManager().isActiveNetworkMetered();
    }

    @Override
    public boolean isLocationDim() {
        // Vendor checks run in a fixed order and only the first whose manufacturer test matches is
        // used; devices matching none start from false.
        boolean isDim = false;
        if (ManuUtil.isXiamo()) {
            isDim = XiaomiDimLocator.isDimActive();
        } else if (ManuUtil.isVivo()) {
            isDim = VivoDimLocator.isFuzzyAllowed();
        } else if (ManuUtil.isHuawei()) {
            isDim = HuaweiDimLocator.hasApproxLocation();
        } else if (DefaultDimLocator.isFakeHuawei()) {
            isDim = DefaultDimLocator.hasApproxLocation();
        }
        // The platform check is ORed in on every device, so an API 31 device with only coarse
        // permission reports dim even when the vendor check says false.
        return isDim || isApproximateLocationOnly();
    }

    @Override
    public int getProcessImportance() {
        // Both overloads answer -1 without asking the system.
        return -1;
    }

    @Override
    public int getProcessImportance(String pkgName) {
        return -1;
    }

}

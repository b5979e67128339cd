package com.welbelio;

import android.content.Context;

import com.amap.location.sdk.api.AutoNaviLocationService;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.autonavi.aps.amapapi.utils.Utils;

/**
 * The client layer's error reports (report), sent into the library's up-tunnel; and its hub to the
 * library: a processor's LocationDispatcher is started as the library's fused updates
 * (requestLocationUpdates) or network updates (addRequester), and each result the dispatcher
 * accepts goes on to it.
 */
public class ErrorReporter {

    /** The up-tunnel event of a client error: "event#type#message". */
    public static final int EVENT_CLIENT_ERROR = 110170;

    private static ErrorReporter instance;

    final Context context;

    private ErrorReporter(Context context) {
        this.context = context;
    }

    public static synchronized ErrorReporter getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context counts; later ones are ignored. The application
            // context is kept so that no activity is held.
            instance = new ErrorReporter(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    /** Reports an error of the given type that the location (its placeholder when there is none) went with. */
    public void report(AmapLocation location, long type, String event, String message) {
        // The location is not read. getBytes uses the platform charset. A null event or message
        // shows as "null", and a '#' inside one makes the fields ambiguous.
        UpTunnel.reportEvent(EVENT_CLIENT_ERROR, (event + "#" + type + "#" + message).getBytes());
    }

    /** The library's fused updates (GNSS, network and indoor, mode 3) for the dispatcher. */
    public void requestLocationUpdates(LocationDispatcher dispatcher) {
        applySettings(dispatcher);
        // applySettings has to come first, so the address and language settings are in place
        // before updates start.
        AutoNaviLocationService.getInstance().startFusedLocationUpdates(3, dispatcher.getMinUpdateInterval(),
                dispatcher.getDistanceFilter(), dispatcher.getOnceLocation(), new Forward(dispatcher));
    }

    public void removeLocationUpdates(LocationDispatcher dispatcher) {
        // Stops all fused updates, not only this dispatcher's; the argument is not read.
        AutoNaviLocationService.getInstance().stopFusedLocationUpdates();
    }

    /** The library's network updates for the dispatcher. */
    public void addRequester(LocationDispatcher dispatcher) {
        applySettings(dispatcher);
        AutoNaviLocationService.getInstance().startNetworkLocationUpdates(dispatcher.getMinUpdateInterval(), false,
                new Forward(dispatcher));
    }

    public void removeRequester(LocationDispatcher dispatcher) {
        // Stops all network updates, not only this dispatcher's; the argument is not read.
        AutoNaviLocationService.getInstance().stopNetworkLocationUpdates();
    }

    /**
     * The settings in the meaning the processors give them: the cache flag carries "need address",
     * the mode the language (2 English), the once flag "use sensors".
     */
    private static void applySettings(LocationDispatcher dispatcher) {
        dispatcher.reset();
        AutoNaviLocationService.getInstance().setLocationWithReverseGeo(dispatcher.getLocationCacheEnabled());
        // Any mode other than 2 gives "zh".
        AutoNaviLocationService.getInstance().setLanguage(dispatcher.getLocationMode() == 2 ? "en" : "zh");
    }

    /** Hands the library's results to the dispatcher, each fix through its rate limit. */
    private static class Forward extends AmapLocationListener {
        private final LocationDispatcher dispatcher;

        Forward(LocationDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        @Override
        public void onLocationChanged(AmapLocation loc) {
            // Only fixes pass the dispatcher's rate limit, judged by the fix's tick time against
            // the boot clock. A rejected fix never reaches the dispatcher. The other callbacks
            // below are forwarded unfiltered.
            if (dispatcher.shouldAcceptLocation(loc.getLocationTickTime(), Utils.getTimeBoot())) {
                // An accepted fix is always forwarded as error code 0, "success", with no detail.
                dispatcher.notifyLocation(loc, 0, "success", null);
            }
        }

        @Override
        public void onSubLocationReport(AmapLocation loc) {
            dispatcher.notifySubLocation(loc);
        }

        @Override
        public void onStatusChanged(String provider, int status) {
            dispatcher.notifyStatusChanged(provider, status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            dispatcher.notifyProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            dispatcher.notifyProviderDisabled(provider);
        }
    }
}

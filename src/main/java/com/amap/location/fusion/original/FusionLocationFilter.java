/*
 * Runs up to three IntervalLocators behind one AbstractPriorityLocationFilter: an optional
 * specific-fence locator, a SoftRtkLocator as primary and a NetworkLocator as secondary. Each gets
 * a LocationFilterCallback tagged 500, 300 and 100. start takes a bitmask: 4 runs the specific
 * locator, 1 the primary plus LocationGuarder, and 2 the secondary. Each report goes first to the
 * outer listener, then is posted to the handler, which passes it back to every locator and to
 * LocationGuarder on the looper. start and stop are synchronized, and a change of interval makes
 * start stop everything first.
 */
package com.amap.location.fusion.original;

import com.amap.location.api.listener.IGnssSatelliteListener;
import com.amap.location.fusion.original.network.NetworkLocator;
import com.amap.location.fusion.original.rtk.SoftRtkLocator;
import com.amap.location.fusion.original.specific.SpecificFenceManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.fusion.RemoteProcessHelper;
import com.amap.location.support.guard.LocationGuarder;
import com.amap.location.support.guard.LocationGuarderListener;
import com.amap.location.support.guard.LocationGuarderStatus;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.location.AbstractPriorityLocationFilter;
import com.amap.location.support.location.LocationFilterCallback;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapLocationListener;

import org.json.JSONObject;

public class FusionLocationFilter extends AbstractPriorityLocationFilter {

    private final AmapLocationListener listener;
    private final boolean enabled;

    private IntervalLocator specificLocator;
    private final IntervalLocator primaryLocator;
    private final IntervalLocator secondaryLocator;

    private long interval = 1000;

    private final AmapHandler handler;

    /**
     * what 1 is a main report and reaches the specific, primary and secondary locators, then the
     * guarder; what 2 is a sub-location and reaches only the guarder. Null objects are ignored.
     */
    private OnHandleMessage messageHandler = new OnHandleMessage() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object object) {
            if (what == 1 && object != null) {
                AmapLocation loc = (AmapLocation) object;
                if (specificLocator != null) {
                    specificLocator.onLocation(loc);
                }
                primaryLocator.onLocation(loc);
                secondaryLocator.onLocation(loc);
                LocationGuarder.getInstance().onSetLocation(loc);
            } else if (what == 2 && object != null) {
                AmapLocation loc = (AmapLocation) object;
                LocationGuarder.getInstance().onSetSubLocation(loc);
            }
        }
    };

    private LocationGuarderListener guarderListener = new LocationGuarderListener() {
        @Override
        public void onStatusChanged(LocationGuarderStatus locationGuarderStatus) {
            // Guarder status is forwarded under "location_guarder" only when a remote status
            // listener is registered.
            if (locationGuarderStatus != null && RemoteProcessHelper.getStatusListener() != null) {
                JSONObject ext = locationGuarderStatus.toJson();
                RemoteProcessHelper.getStatusListener().onStatusChanged("location_guarder",
                        locationGuarderStatus.typeCode, locationGuarderStatus.gnssErrorCode, ext);
            }
        }
    };


    public FusionLocationFilter(boolean enabled, AmapLocationListener listener, JSONObject config, AmapLooper looper) {
        super(5 * 1000, looper);

        this.enabled = enabled;
        this.listener = listener;

        this.handler = AmapContext.getHandlerThreadManager().createHandler(looper, messageHandler);

        // The specific locator exists only when enabled and the product id is not 12, and create
        // may return null, so every use is null-checked.
        if (enabled && HeaderConfig.getProductId() != 12) {
            specificLocator = SpecificFenceManager.create(looper);
            if (specificLocator != null) {
                specificLocator.setCallback(new LocationFilterCallback(500, this));
            }
        }

        primaryLocator = new SoftRtkLocator(enabled, looper);
        primaryLocator.setCallback(new LocationFilterCallback(300, this));

        secondaryLocator = new NetworkLocator(enabled, config, looper);
        secondaryLocator.setCallback(new LocationFilterCallback(100, this));
    }

    /**
     * which is a bitmask, e.g. 3 starts primary and secondary and stops specific. The interval is
     * clamped to at least 1000, so start(1, 200) runs at 1000.
     */
    public synchronized void start(int which, long newInterval) {
        newInterval = Math.max(1_000, newInterval);
        ALLog.s("oriloc", "start:" + which + ",s:" + (specificLocator != null && specificLocator.isRunning())
                + ",g:" + primaryLocator.isRunning()
                + ",n:" + secondaryLocator.isRunning()

                + ",i:" + newInterval
        );

        // A new interval stops every locator and pauses the filter, so the locators selected below
        // restart with it. An unchanged interval keeps them running and just calls start again.
        if (interval != newInterval) {
            ALLog.s("oriloc", "stop as interval changed:" + newInterval + " last:" + interval);
            stop();
        }
        interval = newInterval;

        //专用功能
        if (specificLocator != null) {
            if ((which & 4) == 4) {
                specificLocator.setInterval(newInterval);
                specificLocator.start();
            } else {
                specificLocator.stop();
            }
        }

        if ((which & 1) == 1) {
            primaryLocator.setInterval(interval);
            primaryLocator.start();
            // The guarder needs both the enabled flag and the "enablelocguarder" cloud value,
            // which defaults to true.
            boolean enableLocationGuarder = enabled && AmapCloudManager.getInstance().getCloud("enablelocguarder", true);
            if (enableLocationGuarder) {
                LocationGuarder.getInstance().start(guarderListener);
            }
        } else {
            primaryLocator.stop();
            // The guarder is stopped together with the primary locator.
            LocationGuarder.getInstance().stop();
        }
        if ((which & 2) == 2) {
            //开启网络
            secondaryLocator.setInterval(interval);
            secondaryLocator.start();
        } else {
            //关闭网络
            secondaryLocator.stop();
        }
    }

    public synchronized void stop() {
        ALLog.s("oriloc", "stop");
        //关闭网络
        secondaryLocator.stop();
        //关闭GPS
        primaryLocator.stop();
        //关闭专用功能
        if (specificLocator != null) {
            specificLocator.stop();
        }
        LocationGuarder.getInstance().stop();

        // After all locators stop, the base filter is paused as well.
        pauseFilter();
    }

    @Override
    public void onLocationReport(AmapLocation loc) {
        // The outer listener is called synchronously on the reporting thread. Feedback to the
        // locators is posted to the handler, so it runs later on the looper.
        if(listener != null) {
            listener.onLocationChanged(loc);
        }
        handler.sendMessage(1, loc);
    }

    @Override
    public void onSubLocationReport(AmapLocation loc) {
        if (listener != null) {
            listener.onSubLocationReport(loc);
        }
        handler.sendMessage(2, loc);
    }

    @Override
    public void onTimeoutReport() {
        ALLog.i("oriloc", "no loc timeout");
        //只通知网络定位
        secondaryLocator.onTimeout();
    }

    public void setForeground(boolean isForeground) {
        // The specific locator is not told about foreground changes.
        primaryLocator.setForeground(isForeground);
        secondaryLocator.setForeground(isForeground);
    }

    public void pauseSpecific() {
        if (specificLocator != null) {
            specificLocator.pause();
        }
    }

    public void setIndoorMode(boolean indoorMode) {
        secondaryLocator.setIndoorMode(indoorMode);
    }

    public void setSatelliteListener(IGnssSatelliteListener listener) {
        if(primaryLocator instanceof SoftRtkLocator){
            ((SoftRtkLocator) primaryLocator).setSatelliteListener(listener);
        }
    }
}

package com.welbelio;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.location.sdk.api.AutoNaviLocationParam;
import com.amap.location.sdk.api.AutoNaviLocationService;
import com.amap.location.sdk.api.IAutoNaviLocationStatusListener;
import com.amap.location.support.log.ILog;
import com.autonavi.aps.amapapi.utils.CoreUtil;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The engine of the client service. start() makes the handler on a worker thread, starts the
 * library with NetworkManager as its network, sets the sensor and satellite fan-out as the
 * library's listeners and sets up logging and statistics on the pool (InitTask) once the library has
 * connected, and creates the fused and network processors on the handler. Messages: 9
 * starts location for the client's option (Bundle "option") and Messenger (replyTo), 11 stops it
 * and the library; 1 and 23 (the processors' results) go on to the client; 24 and 27 (address
 * requests) are answered with the newest location delivered that has an adcode.
 */
public class ApsCore {
    Context context;
    String intentValue;
    AMapLocationClientOption option = new AMapLocationClientOption();
    Handler handler;
    long startTimeBoot;
    long startTime;
    /**
     * Static, so it outlives this instance. It is set only by message 11, and this class never
     * sets it back to false.
     */
    static volatile boolean destroyed = false;

    private HandlerThread thread;
    private FusionLocation fusion;
    private NetLocationProvider netLocation;
    private Messenger client;
    private AMapLocation lastGeoLocation;

    public ApsCore(Context context) {
        this.context = context;
    }

    public void start() {
        thread = new HandlerThread("ApsCore");
        thread.start();
        // Every message runs on this one thread, so the fields below need no locking. A Throwable
        // from handle is reported and the looper keeps going.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    handle(msg);
                } catch (Throwable e) {
                    CoreUtil.reportError(e, "ApsCore", "handleMessage " + msg.what);
                }
            }
        };
        // The processors take the handler, so it must exist before they are made.
        ErrorReporter hub = ErrorReporter.getInstance(context);
        fusion = new FusionLocation(context, handler, hub);
        netLocation = new NetLocationProvider(context, handler, hub);

        final AutoNaviLocationService service = AutoNaviLocationService.getInstance();
        final CountDownLatch connected = new CountDownLatch(1);
        // Runs from whichever branch below is taken; its countDown releases the wait posted to the
        // handler.
        final Runnable join = new Runnable() {
            @Override
            public void run() {
                service.setSensorListener(SensorDataManager.getInstance());
                service.setSatelliteListener(GnssSatelliteDispatcher.getInstance());
                // after the library has set its header, which the client's SDK info is read from
                ThreadPool.getInstance().submit(new InitTask(context));
                connected.countDown();
            }
        };
        // A non-null version means the library was set up earlier in this process. init is
        // skipped, and join runs at once on the calling thread.
        if (service.getVersion() != null) {
            // started before in this process (the service was destroyed and is created again)
            service.resume();
            join.run();
        } else {
            AutoNaviLocationParam param = new AutoNaviLocationParam();
            // Null when the manifest lacks the meta-data.
            param.appKey = appKey(context);
            param.networkImpl = NetworkManager.getInstance(context);
            param.logImpl = new LogcatLog();
            param.allowCloudControl = true;
            service.init(context, param, new IAutoNaviLocationStatusListener() {
                @Override
                public void onConnected() {
                    join.run();
                }

                @Override
                public void onStatusChanged(String type, long v1, long v2, JSONObject extra) {
                }

                @Override
                public void onDataReport(String type, long v1, long v2, byte[] data) {
                }
            });
        }
        // The client's messages wait until the library takes requests.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks the handler thread, so messages queued behind this wait for it. After
                    // 30 s they run even if the library never connected.
                    connected.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching cleared.
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    /** The app's key for the open API: the meta-data "com.welbelio.apikey" of its manifest. */
    static String appKey(Context context) {
        // metaData is null when the manifest has none at all; a missing key also gives null.
        Bundle metaData = context.getApplicationInfo().metaData;
        return metaData == null ? null : metaData.getString("com.welbelio.apikey");
    }

    /** The library's log, into Android's log. */
    static class LogcatLog implements ILog {
        @Override
        public void i(String tag, String msg) {
            Log.i(tag, msg);
        }

        @Override
        public void s(String tag, String sub, String msg) {
            // s has no level of its own here, so it goes out as info, with sub before msg.
            Log.i(tag, sub + " " + msg);
        }

        @Override
        public void w(String tag, String msg) {
            Log.w(tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            Log.e(tag, msg);
        }

        @Override
        public void d(String tag, String msg) {
            Log.d(tag, msg);
        }
    }

    private void handle(Message msg) throws Exception {
        switch (msg.what) {
            case 9:
                Bundle data = msg.getData();
                // Without the option's class loader, a Bundle from another process may fail to
                // find AMapLocationClientOption when reading it.
                data.setClassLoader(AMapLocationClientOption.class.getClassLoader());
                // With no option the previous one is kept; with no replyTo the previous client is
                // kept.
                if (data.getSerializable("option") != null) {
                    option = (AMapLocationClientOption) data.getSerializable("option");
                }
                if (msg.replyTo != null) {
                    client = msg.replyTo;
                }
                // Both processors stop before either starts, so only the one chosen below runs.
                fusion.stopLocation();
                netLocation.stopLocation();
                // Battery_Saving uses the network provider alone; every other mode goes through
                // fusion.
                if (option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
                    netLocation.setOption(option);
                    netLocation.startLocation(option);
                } else {
                    fusion.updateOption(option);
                    fusion.startLocation(option);
                }
                break;
            case 11:
                fusion.stopLocation();
                netLocation.stopLocation();
                // quitSafely lets already-due messages finish; anything sent after that is not
                // handled.
                AutoNaviLocationService.getInstance().release();
                destroyed = true;
                thread.quitSafely();
                break;
            case 1:
            case 23:
                AMapLocation loc = (AMapLocation) msg.obj;
                // Only locations with an adcode are kept for 24 and 27; the others are still
                // forwarded.
                if (!TextUtils.isEmpty(loc.getAdCode())) {
                    lastGeoLocation = loc;
                }
                if (client != null) {
                    // The client gets the same what (1 or 23), with the location under "loc". If
                    // the client has died, send throws and the handler reports it.
                    Message out = Message.obtain(null, msg.what);
                    out.getData().putParcelable("loc", loc);
                    client.send(out);
                }
                break;
            case 24:
            case 27:
                // Until a location with an adcode has arrived, requests 24 and 27 are dropped, not
                // queued.
                if (lastGeoLocation != null) {
                    Bundle geo = new Bundle();
                    geo.putParcelable("loc", lastGeoLocation);
                    if (msg.what == 24) {
                        fusion.loadAndProcessLocation(geo);
                    } else {
                        netLocation.restoreState(geo);
                    }
                }
                break;
            default:
                break;
        }
    }
}

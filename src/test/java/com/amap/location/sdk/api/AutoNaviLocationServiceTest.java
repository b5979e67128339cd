/*
 * Exercises AutoNaviLocationService through its public calls: init() builds a param whose network
 * loops back to a StubServer, then blocks until onConnected has recorded the worker looper, and
 * collects the extras of the location_guarder statuses. Device input reaches the library through
 * Robolectric shadows of the system services it holds: gpsFix and wifiScan, plus the GNSS status
 * and sensor events sent in the satellite test. await and run move the main looper in 200 ms
 * steps. Results are read from Recorder listeners, MessageCenter and the requests the server
 * received. tearDown releases the service and quits its worker only when init has connected.
 */
package com.amap.location.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.api.listener.IGnssSatelliteListener;
import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.LocalSemantic;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.guard.LocationGuarderStatus;
import com.amap.location.support.log.ILog;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.signal.sensor.ISensorListener;
import com.amap.location.type.gnss.Satellite;
import com.amap.location.type.location.Location;
import com.amap.location.type.location.LocationMatch;
import com.amap.location.uptunnel.db.DbProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.LocationEndpoint;
import stubserver.StubServer;
import testsupport.LoopbackNetwork;

/**
 * The public API as an app calls it after init. The service's parts are process-wide (tunnel, cloud,
 * collection), so the class runs in a sandbox of its own, as in an app's process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.amap.location.sdk.api")
public class AutoNaviLocationServiceTest {

    /**
     * A new server per test; init points the service's network at it.
     */
    StubServer server;
    private Application app;
    /**
     * Null until init, which takes it from SystemServices so shadow calls act on the manager the
     * library uses.
     */
    private LocationManager locationManager;
    /** The service's worker looper ("alocmain"), on which onConnected runs. */
    volatile Looper worker;
    /** The extras of the location_guarder statuses. */
    final List<JSONObject> guarder = new CopyOnWriteArrayList<>();
    /** Off by default: no requester is left running for later tests. */
    boolean allowCloudControl;
    final AutoNaviLocationService service = new AutoNaviLocationService();

    /** The app's location listener: keeps what arrives. */
    static class Recorder extends AmapLocationListener {
        final List<AmapLocation> got = new CopyOnWriteArrayList<>();

        public void onLocationChanged(AmapLocation loc) {
            got.add(loc);
        }

        public void onStatusChanged(String provider, int status) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }

        /**
         * Throws on an empty list; every caller first makes sure something has arrived.
         */
        AmapLocation last() {
            return got.get(got.size() - 1);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        AmapCloudManager.getInstance().updateCloud(new JSONObject()); // no config left from an earlier test
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // worker is null when init was not called, as in the before-init test, so there is nothing
        // to release.
        if (worker != null) {
            // Stopped, and its thread ended: nothing of this service hears later tests.
            service.release();
            // Runs what release queued on the worker and on the up-tunnel looper before the worker
            // is told to quit.
            shadowOf(worker).idle();
            shadowOf(tunnelLooper()).idle();
            worker.quitSafely();
        }
        server.close();
    }

    /**
     * Finds the up-tunnel thread by its name and throws an AssertionError if no looper's thread
     * has that name.
     */
    static Looper tunnelLooper() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("UpTunnelWorkThread")) {
                return looper;
            }
        }
        throw new AssertionError("no up-tunnel thread");
    }

    /** init as an app calls it, then waits for onConnected. */
    void init() throws Exception {
        AutoNaviLocationParam param = new AutoNaviLocationParam();
        param.logImpl = new ILog() {
            public void i(String tag, String msg) { }
            public void s(String tag, String sub, String msg) { }
            public void w(String tag, String msg) { }
            public void e(String tag, String msg) { }
            public void d(String tag, String msg) { }
        };
        param.networkImpl = new LoopbackNetwork(server);
        param.appKey = "test-key";
        param.allowCloudControl = allowCloudControl;
        // Released by onConnected; init fails if it does not come within 20 s of real time.
        CountDownLatch connected = new CountDownLatch(1);
        service.init(app, param, new IAutoNaviLocationStatusListener() {
            public void onConnected() {
                // Looper.myLooper() here is the looper of the thread onConnected is called on.
                worker = Looper.myLooper();
                connected.countDown();
            }

            public void onStatusChanged(String type, long v1, long v2, JSONObject extra) {
                if ("location_guarder".equals(type)) {
                    guarder.add(extra);
                }
            }

            public void onDataReport(String type, long v1, long v2, byte[] data) {
            }
        });
        assertTrue(connected.await(20, TimeUnit.SECONDS));
        // the device services as the library holds them
        locationManager = SystemServices.getLocationManager();
        // on Wi-Fi, where the up-tunnel uploads
        shadowOf(SystemServices.getConnectivityManager()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // GPS is enabled in the shadow after connect, before any test feeds fixes.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Lets the test clock run in steps of 200 ms (wall clock 20 ms each) until done, at most 40 s of it. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The condition runs before each step, so a condition that feeds a fix feeds one per step;
        // the final assertTrue evaluates it once more.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(done.getAsBoolean());
    }

    private static void run(long ms) throws InterruptedException {
        // ms is taken in 200 ms steps rounded up: run(1000) is 5 steps and run(10000) is 50, each
        // with a 20 ms real sleep.
        for (long t = 0; t < ms; t += 200) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /**
     * Sends one GPS fix with 5 m accuracy, stamped with the current clocks; it does not move any
     * looper.
     */
    private void gpsFix(double lat, double lng) {
        android.location.Location loc = new android.location.Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setAccuracy(5);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(loc);
    }

    /** A Wi-Fi scan of access points the stand-in server knows (stubs/server/data/location). */
    private void wifiScan() {
        List<ScanResult> results = new ArrayList<>();
        for (String mac : new String[]{"02:1a:11:00:00:01", "02:1a:11:00:00:02"}) {
            ScanResult r = ShadowScanResult.newInstance("ap", mac, "", -55, 2412);
            // ScanResult.timestamp is in microseconds since boot, hence elapsedRealtime
            // milliseconds times 1000.
            r.timestamp = SystemClock.elapsedRealtime() * 1000;
            results.add(r);
        }
        shadowOf(SystemServices.getWifiManager()).setScanResults(results);
    }

    @Test
    public void gnssFixesReachTheFusedListenerAndWithGnssGoneTheNetworkFixDoes() throws Exception {
        init();
        wifiScan();
        Recorder fused = new Recorder();
        service.startFusedLocationUpdates(3, 1000, 0, false, fused);
        await(() -> {
            gpsFix(31.2, 121.4);
            return !fused.got.isEmpty() && "gps".equals(fused.last().getProvider());
        });
        assertEquals(31.2, fused.last().getLatitude(), 1e-6);
        await(() -> "network".equals(fused.last().getProvider()));
        assertEquals(31.23, fused.last().getLatitude(), 0.01);
        // the guarder's permission bits: location and fine location, as granted
        await(() -> !guarder.isEmpty());
        assertEquals(LocationGuarderStatus.AUTH_LOCATION | LocationGuarderStatus.AUTH_LOCATION_FINE,
                guarder.get(0).getInt("auth"));
    }

    @Test
    public void aFreshLocalSemanticJoinsFusedFixesUntilSemanticsStopOutsideNavigation() throws Exception {
        init();
        Recorder fused = new Recorder();
        service.startFusedLocationUpdates(2, 1000, 0, false, fused);
        // Set before the first fix, so the first fused location is expected to carry this semantic
        // as JSON.
        MessageCenter.setLastLocalSemantic(new LocalSemantic(1, "2"));
        await(() -> {
            gpsFix(31.2, 121.4);
            return !fused.got.isEmpty();
        });
        assertEquals("[{\"source\":1,\"scenes\":\"2\"}]", fused.last().getSemantics());

        service.stopSemanticsUpdates(); // no navigation scene: original data off
        fused.got.clear();
        // Set again after semantics were stopped; fixes must no longer carry it. String.valueOf
        // turns a null semantics into "null" rather than throwing.
        MessageCenter.setLastLocalSemantic(new LocalSemantic(1, "2"));
        await(() -> {
            gpsFix(31.2001, 121.4);
            return !fused.got.isEmpty();
        });
        assertFalse(String.valueOf(fused.last().getSemantics()).contains("source"));
    }

    @Test
    public void networkAndSemanticUpdatesArriveAndStopWhenStopped() throws Exception {
        init();
        wifiScan();
        Recorder network = new Recorder();
        Recorder semantics = new Recorder();
        service.startNetworkLocationUpdates(2000, false, network);
        service.startSemanticsUpdates(2000, false, semantics);
        await(() -> !network.got.isEmpty() && !semantics.got.isEmpty());
        assertEquals(31.23, network.last().getLatitude(), 0.01);
        assertTrue(semantics.last().getSemantics().contains("office"));
        service.stopNetworkLocationUpdates();
        service.stopSemanticsUpdates();
        // A 1 s run lets in-flight updates land before counting; the following 10 s must then
        // bring nothing new.
        run(1000);
        int n = network.got.size();
        int s = semantics.got.size();
        run(10000);
        assertEquals(n, network.got.size());
        assertEquals(s, semantics.got.size());
    }

    @Test
    public void reverseGeoLanguageAndAdcodeReachTheRequestAndTheAddressComesInTheLanguage() throws Exception {
        init();
        wifiScan();
        // All three settings are made before network updates start, so the request the test
        // inspects carries them.
        service.setLocationWithReverseGeo(true);
        service.setLanguage("en");
        service.sendAdcodeChanged("310101");
        Recorder network = new Recorder();
        service.startNetworkLocationUpdates(2000, false, network);
        await(() -> !network.got.isEmpty());
        List<Object> asked = server.received("location");
        // The last location request the server received, read as LocationEndpoint.Scan.
        LocationEndpoint.Scan scan = (LocationEndpoint.Scan) asked.get(asked.size() - 1);
        assertTrue(scan.address);
        assertEquals("en", scan.language);
        assertEquals("310101", scan.params.get("adcode"));
        assertEquals("8 Sample Road, Sample District, Shanghai", ((AmapLocationNetwork) network.last()).getDesc());
    }

    @Test
    public void feedbackUploadsTheKeyLog() throws Exception {
        init();
        service.resume(); // the process-wide tunnel, which an earlier test's release paused
        AmapContentValues row = new AmapContentValues();
        // A key_log row: size 8 is the byte length of "key line".
        row.put("type", 900301);
        row.put("value", "key line".getBytes());
        row.put("size", 8);
        row.put("time", System.currentTimeMillis());
        DbProvider.getInstance().insert("key_log", row);
        service.sendFeedback();
        // The worker and the tunnel looper are drained in that order, then real time is polled for
        // up to 100 × 50 ms = 5 s until an upload arrives.
        shadowOf(worker).idle();
        shadowOf(tunnelLooper()).idle();
        for (int i = 0; i < 100 && server.received("uptunnel").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("[3:900301=key line]", server.received("uptunnel").toString());
    }

    @Test
    public void locationMatchReachesMessageCenter() throws Exception {
        init();
        LocationMatch match = new LocationMatch("gps", 0, 0);
        service.sendLocationMatch(match);
        // Compared with ==, so the very object passed in must reach MessageCenter.
        await(() -> MessageCenter.getLastLocationMatch() == match);
    }

    @Test
    public void satelliteAndSensorListenersGetTheDevicesData() throws Exception {
        init();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = SystemServices.getSensorManager();
        // Added to the shadow sensor manager before the sensor listener is set and updates start.
        shadowOf(sensors).addSensor(accelerometer);
        List<Integer> satellites = new CopyOnWriteArrayList<>();
        List<Float> accelerations = new CopyOnWriteArrayList<>();
        service.setSatelliteListener(new IGnssSatelliteListener() {
            public void onStarted() { }
            public void onStopped() { }
            public void onFirstFix(int ttffMillis) { }
            public void onSatelliteChanged(int svCount, float snrCn0, List<Satellite> svList) {
                satellites.add(svList.size());
            }
        });
        service.setSensorListener(new SensorRecorder(accelerations));
        // Unlike the other tests, the fourth argument is true here.
        service.startFusedLocationUpdates(2, 1000, 0, true, new Recorder());
        // Two GPS satellites, svid 7 and 9, so the first callback should list 2.
        GnssStatus status = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 35, 40, 120, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 9, 28, 30, 200, true, true, false, false, 0, false, 0)
                .build();
        // The status and an accelerometer event are sent again at each step until both listeners
        // have heard something.
        await(() -> {
            shadowOf(locationManager).simulateGnssStatus(status);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0.5f, 0.1f, 9.8f})
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            return !satellites.isEmpty() && !accelerations.isEmpty();
        });
        assertEquals(2, (int) satellites.get(0));
        // The listener gets z divided by 9.80665, so 9.8 arrives as about 0.99932.
        assertEquals(9.8f / 9.80665f, accelerations.get(0), 1e-4f); // in g
    }

    /** Keeps the z of each accelerometer sample. */
    public static class SensorRecorder implements ISensorListener {
        final List<Float> z;

        public SensorRecorder(List<Float> z) {
            this.z = z;
        }

        public void onSetAccelerometer(long t, int a, float x, float y, float z, float bx, float by, float bz) {
            this.z.add(z);
        }

        public void onSetGyroscope(long t, int a, float x, float y, float z, float bx, float by, float bz) { }
        public void onSetMagnetic(long t, int a, float x, float y, float z, float bx, float by, float bz) { }
        public void onSetOrientation(long t, int a, float azimuth, float pitch, float roll) { }
        public void onSetHeading(long t, int a, float heading) { }
        public void onSetPressure(long t, int a, float pressure) { }
        public void onSetTemperature(long t, int a, float temperature) { }
    }

    @Test
    public void callsBeforeInitAreDropped() throws Exception {
        Recorder fused = new Recorder();
        service.startFusedLocationUpdates(2, 1000, 0, false, fused);
        service.notifySceneChanged(5);
        assertNull(service.getVersion());
        assertNull(service.checkLocationMock(new Location("gps", 0, 0), null));
        assertFalse(service.isLocationDim());
        run(2000);
        assertTrue(fused.got.isEmpty());
        assertNotEquals(5, MessageCenter.getScene());
    }

    @Test
    public void sceneAndForegroundNoticesReachMessageCenter() throws Exception {
        init();
        service.notifySceneChanged(5);
        service.notifyAppEnterForeBack(false);
        // Scene 5 is expected to mean navigation and scene 1 not; the foreground flag follows the
        // value passed to notifyAppEnterForeBack.
        await(() -> MessageCenter.getScene() == 5 && MessageCenter.onNavi() && !MessageCenter.onForeground());
        service.notifySceneChanged(1);
        service.notifyAppEnterForeBack(true);
        await(() -> MessageCenter.getScene() == 1 && !MessageCenter.onNavi() && MessageCenter.onForeground());
    }

    @Test
    public void checkLocationMockReturnsItsStagesResult() throws Exception {
        init();
        Location mocked = new Location("gps", 0, 0);
        // Diagnosis type 1 is expected to give code 1, discernType 11 and confidence 100.
        mocked.setDiagnosisType(1);
        VALocationResult result = service.checkLocationMock(mocked, null);
        assertEquals(1, result.code);
        assertEquals(11, result.discernType);
        assertEquals(100, result.confidence);
    }

    @Test
    public void isLocationDimAndGetVersionAnswer() throws Exception {
        init();
        assertEquals("15.20.00.126", service.getVersion());
        assertFalse(service.isLocationDim());
        // Denying fine location after init switches isLocationDim to true with no new init.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(service.isLocationDim());
    }
}

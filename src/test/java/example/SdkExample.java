/*
 * Drives the location library end to end in one Robolectric test against a StubServer that records
 * each request. Device state is set through Robolectric shadows. The library's HTTP reaches the
 * server through LoopbackNetwork, and the client-side NetworkManager reaches it through the
 * device's HTTP proxy setting. The main looper's clock moves only when run() idles it, so each
 * step feeds input and then runs the clock so the library's timers and handlers can react.
 * Listeners are set before updates start, and GPS fixes are fed only after a GPS request appears.
 * Nothing is asserted; the output is the printed lines.
 */
package example;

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
import android.provider.Settings;

import com.amap.location.api.listener.IGnssSatelliteListener;
import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.sdk.api.AutoNaviLocationParam;
import com.amap.location.sdk.api.AutoNaviLocationService;
import com.amap.location.sdk.api.IAutoNaviLocationStatusListener;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.log.ILog;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.signal.sensor.ISensorListener;
import com.amap.location.type.gnss.Satellite;
import com.amap.location.type.location.Location;
import com.welbelio.HttpDnsRequest;
import com.welbelio.HttpDnsService;
import com.welbelio.IpResult;
import com.welbelio.NetworkManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.LocationEndpoint;
import stubserver.StubServer;
import testsupport.LoopbackNetwork;

/**
 * The app's part, run by Robolectric: starts the stand-in server, starts the library with an ILog that
 * prints and an INetwork that sends every request to that server, feeds the device through
 * Robolectric's shadows, calls the public API and prints what comes back and what the server got.
 * Run it with: mvn -B test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * Every line the test itself prints carries the "[app]" prefix, which keeps it apart from the
     * "[log …]" lines the library's ILog writes.
     */
    static void print(String what) {
        System.out.println("[app] " + what);
    }

    /**
     * Formats a location as provider, latitude,longitude and accuracy, e.g. "gps 31.23,121.471 acc
     * 5.0"; the semantics part is appended only when getSemantics() is non-null, so plain fixes
     * print without it.
     */
    static String text(AmapLocation loc) {
        return loc.getProvider() + " " + loc.getLatitude() + "," + loc.getLongitude() + " acc " + loc.getAccuracy()
                + (loc.getSemantics() == null ? "" : " semantics " + loc.getSemantics());
    }

    /** Prints each location a listener gets, under a name. */
    static AmapLocationListener printing(String name) {
        // Only location and status callbacks print; provider enable and disable events are
        // accepted and dropped, so a listener's name shows up only with a fix or a status.
        return new AmapLocationListener() {
            public void onLocationChanged(AmapLocation loc) {
                print(name + ": " + text(loc));
            }

            public void onStatusChanged(String provider, int status) {
                print(name + " status: " + provider + " " + status);
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
    }

    /** Lets the test clock run for ms (20 ms of wall clock per 200 ms). */
    static void run(long ms) throws InterruptedException {
        // Steps in 200 ms slices, so ms is rounded up to the next multiple of 200: run(1000) makes
        // five slices, 1000 ms of main-looper time for about 100 ms of wall clock, and run(300)
        // makes two, 400 ms. The real sleep gives threads the looper clock does not drive a chance
        // to post work, and only the main looper is advanced.
        for (long t = 0; t < ms; t += 200) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer();
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted on the application shadow before init, so they are
        // in place before any location or sensor work starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        AutoNaviLocationParam param = new AutoNaviLocationParam();
        param.uuid = "example-adiu";
        param.appKey = "example-key";
        param.allowCloudControl = true;
        param.networkImpl = new LoopbackNetwork(server);
        // Each level prints with its own prefix; the s() variant drops its sub argument and prints
        // only tag and message.
        param.logImpl = new ILog() {
            public void i(String tag, String msg) { System.out.println("[log i] " + tag + ": " + msg); }
            public void s(String tag, String sub, String msg) { System.out.println("[log s] " + tag + ": " + msg); }
            public void w(String tag, String msg) { System.out.println("[log w] " + tag + ": " + msg); }
            public void e(String tag, String msg) { System.out.println("[log e] " + tag + ": " + msg); }
            public void d(String tag, String msg) { System.out.println("[log d] " + tag + ": " + msg); }
        };
        AutoNaviLocationService service = AutoNaviLocationService.getInstance();
        // Counted down once in onConnected; the await below blocks the test thread until then.
        CountDownLatch connected = new CountDownLatch(1);
        service.init(app, param, new IAutoNaviLocationStatusListener() {
            public void onConnected() {
                print("connected");
                connected.countDown();
            }

            public void onStatusChanged(String type, long v1, long v2, JSONObject extra) {
                print("status " + type + " " + v1 + " " + v2 + " " + extra);
            }

            public void onDataReport(String type, long v1, long v2, byte[] data) {
                print("data " + type);
            }
        });
        // The wait ends at onConnected or after 20 seconds, whichever comes first, and the test
        // goes on in both cases.
        connected.await(20, TimeUnit.SECONDS);
        print("version " + service.getVersion() + ", location dim " + service.isLocationDim());

        // The device: GPS on, a Wi-Fi scan the stand-in server knows, an accelerometer.
        LocationManager locationManager = SystemServices.getLocationManager();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<ScanResult> scan = new ArrayList<>();
        // Three access points share one SSID and differ only in MAC, each at -55 dBm on 2412 MHz;
        // the location endpoint's records printed at the end show what the library uploaded.
        for (String mac : new String[]{"02:1a:11:00:00:01", "02:1a:11:00:00:02", "02:1a:11:00:00:03"}) {
            ScanResult r = ShadowScanResult.newInstance("office", mac, "", -55, 2412);
            // ScanResult.timestamp counts microseconds since boot, so the elapsed-realtime
            // milliseconds are multiplied by 1000 to mark the scan as taken now.
            r.timestamp = SystemClock.elapsedRealtime() * 1000;
            scan.add(r);
        }
        shadowOf(SystemServices.getWifiManager()).setScanResults(scan);
        SensorManager sensors = SystemServices.getSensorManager();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        service.setSatelliteListener(new IGnssSatelliteListener() {
            public void onStarted() { print("gnss started"); }
            public void onStopped() { print("gnss stopped"); }
            public void onFirstFix(int ttffMillis) { print("gnss first fix " + ttffMillis); }
            public void onSatelliteChanged(int svCount, float snrCn0, List<Satellite> svList) {
                print("satellites: " + svList.size() + " seen, " + svCount + " used");
            }
        });
        // Counted down on the first accelerometer callback; the sensor loop further down stops as
        // soon as it reaches zero.
        CountDownLatch accelerated = new CountDownLatch(1);
        service.setSensorListener(new ISensorListener() {
            public void onSetAccelerometer(long t, int a, float x, float y, float z, float bx, float by, float bz) {
                print("accelerometer (g): " + x + "," + y + "," + z);
                accelerated.countDown();
            }
            public void onSetGyroscope(long t, int a, float x, float y, float z, float bx, float by, float bz) { }
            public void onSetMagnetic(long t, int a, float x, float y, float z, float bx, float by, float bz) { }
            public void onSetOrientation(long t, int a, float azimuth, float pitch, float roll) { }
            public void onSetHeading(long t, int a, float heading) { print("heading " + heading); }
            public void onSetPressure(long t, int a, float pressure) { }
            public void onSetTemperature(long t, int a, float temperature) { }
        });

        // Fused updates (GNSS, network and fences), with sensors; three GPS fixes, then GNSS goes quiet
        // and the network fix takes over.
        service.startFusedLocationUpdates(3, 1000, 0, true, printing("fused"));
        // Two GPS satellites, svid 7 at 35 dB-Hz and svid 9 at 28 dB-Hz, both with ephemeris and
        // almanac; only svid 7 is flagged as used in the fix.
        GnssStatus status = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 35, 40, 120, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 9, 28, 30, 200, true, true, false, false, 0, false, 0)
                .build();
        run(200);
        // Until the signal layer, on its own thread, has asked the device for GPS updates.
        for (int i = 0; i < 50 && shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
            // Each round adds 200 ms of looper time; after at most 50 rounds, 10 seconds of test
            // clock, the fixes are sent regardless.
            run(200);
        }
        // Six fixes one test-clock second apart, each moving latitude by 0.0001 degrees, from
        // 31.2300 to 31.2305, at 5 m accuracy and 1 m/s.
        for (int i = 0; i < 6; i++) {
            android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.2300 + i * 0.0001);
            fix.setLongitude(121.4710);
            fix.setAccuracy(5);
            fix.setSpeed(1);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateGnssStatus(status);
            shadowOf(locationManager).simulateLocation(fix);
            // One accelerometer sample per fix, z near 9.8 with small x and y, stamped with the
            // current elapsed time in nanoseconds.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{0.2f, 0.1f, 9.8f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            Thread.sleep(300); // the signal layer registers on its own thread
            run(1000);
        }
        // Sensor events until the first reaches the sensor listener.
        for (int i = 0; i < 100 && accelerated.getCount() > 0; i++) {
            // Resends the same sample every 200 ms of looper time, up to 100 times (20 seconds of
            // test clock), until the sensor listener has fired.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{0.2f, 0.1f, 9.8f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            run(200);
        }
        print("GNSS goes quiet");
        run(8000);

        // Network and semantics listeners run side by side with the same arguments for five
        // seconds of test clock, and both are stopped before fused updates.
        service.startNetworkLocationUpdates(2000, false, printing("network"));
        service.startSemanticsUpdates(2000, false, printing("semantics"));
        run(5000);
        service.stopNetworkLocationUpdates();
        service.stopSemanticsUpdates();
        service.stopFusedLocationUpdates();

        // mocked starts from plain through the copy constructor and then gets diagnosis type 1, so
        // the two checks are asked about otherwise matching locations.
        Location plain = new Location("gps", 0, 0);
        plain.setLatitude(31.23);
        plain.setLongitude(121.471);
        Location mocked = new Location(plain);
        mocked.setDiagnosisType(1);
        print("mock check, plain: " + service.checkLocationMock(plain, null).toJson());
        print("mock check, mocked: " + service.checkLocationMock(mocked, null).toJson());

        // Scene, background and feedback calls are made back to back; the single run(1000) after
        // them gives their posted work one second of looper time.
        service.notifySceneChanged(5);
        service.notifyAppEnterForeBack(false);
        service.sendFeedback();
        run(1000);
        print("scene and background sent; feedback asked");
        // The up-tunnel uploads its counts and events every five minutes of its own clock.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The worker looper is found by its thread name; idling it 5 minutes and 1 second puts
            // its clock just past the five-minute mark.
            if (looper.getThread().getName().equals("UpTunnelWorkThread")) {
                shadowOf(looper).idleFor(Duration.ofMinutes(5).plusSeconds(1));
            }
        }
        // A second of wall clock so that uploads started on other threads, LoopbackNetwork's async
        // calls among them, can reach the server before its records are read.
        Thread.sleep(1000);

        // The client's network stack: one request through NetworkManager, with the device's HTTP proxy pointing
        // at the stand-in server, so the placeholder host reaches it; HTTP DNS asks the stand-in's.
        Settings.Global.putString(app.getContentResolver(), Settings.Global.HTTP_PROXY, "127.0.0.1:" + server.port());
        HttpRequest file = new HttpRequest();
        file.url = "http://files.example/sample/hello.txt";
        print("NetworkManager GET: " + new String(NetworkManager.getInstance(app).get(file).body, StandardCharsets.UTF_8).trim());
        HttpDnsRequest.serverUrl = server.base();
        HttpDnsService.getInstance().setEnabled(true);
        // Polls every 100 ms of wall clock, up to 50 times, until the server has recorded at least
        // one httpdns request.
        for (int i = 0; i < 50 && server.received("httpdns").isEmpty(); i++) {
            Thread.sleep(100);
        }
        IpResult ip = null;
        // Asks again every 100 ms, up to 50 times, for the first host name the server recorded on
        // its httpdns endpoint, until an IP comes back.
        for (int i = 0; i < 50 && ip == null; i++) {
            Thread.sleep(100);
            ip = HttpDnsService.getInstance().getIpForHost((String) server.received("httpdns").get(0), false);
        }
        print("HTTP DNS: " + server.received("httpdns").size() + " API hosts resolved, the first to " + (ip == null ? "none" : ip.getIp()));
        HttpDnsService.getInstance().setEnabled(false);

        for (String endpoint : new String[]{"cloud", "uptunnel", "file", "model", "ephemeris", "offline"}) {
            for (Object got : server.received(endpoint)) {
                print("server got (" + endpoint + "): " + got);
            }
        }
        for (Object got : server.received("location")) {
            // Location records are LocationEndpoint.Scan objects, whose access points, cells and
            // language fields are printed instead of the whole record.
            LocationEndpoint.Scan scanGot = (LocationEndpoint.Scan) got;
            print("server got (location): access points " + scanGot.aps + ", cells " + scanGot.cells
                    + ", language " + scanGot.language);
        }
        server.close();
    }
}

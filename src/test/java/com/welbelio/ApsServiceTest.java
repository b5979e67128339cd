/*
 * Drives ApsService under Robolectric as a client would: the service is created and bound, message
 * 9 carries the client option and the client's Messenger, and the device is fed through the
 * shadows (GNSS status, location fixes, Wi-Fi scans, sensor events) while StubServer answers
 * network requests. The tests check the what codes and locations the client's Handler receives:
 * GNSS fixes as 23, network fixes as 1, mocked fixes as error 15, addresses copied to nearby
 * fixes, and nothing after the service is destroyed. setUp clears the processors' static last
 * fixes and tearDown destroys the service unless a test already did. The library works on other
 * threads and posts back to the main looper, so await and run alternate real sleeps with advancing
 * that looper.
 */
package com.welbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.provider.Settings;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.GnssSatelliteInfo;
import com.amap.api.location.IGnssSatelliteListenerDelegate;
import com.amap.api.location.ISensorListenerDelegate;
import com.amap.location.sdk.api.AutoNaviLocationServiceTest;
import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.coord.OffsetVersion2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import stubserver.StubServer;
import testsupport.LibraryAssets;

/**
 * The client service as Android drives it: the Service created and bound, a client's Messenger
 * sending message 9 with its option, the device fed through the shadows and the stand-in server
 * answering. The library in it is process-wide (started by the first test, resumed by the later
 * ones), so the class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.amap.api.location")
public class ApsServiceTest {

    StubServer server;
    ServiceController<ApsService> controller;
    Messenger service;
    /**
     * The service replies to the Messenger built on this Handler; being on the main looper, it is
     * handled only when the tests idle that looper.
     */
    final Client client = new Client();
    LocationManager locationManager;

    /** The client's side: keeps each message's what and location. */
    static class Client extends Handler {
        final List<Integer> what = new CopyOnWriteArrayList<>();
        final List<AMapLocation> got = new CopyOnWriteArrayList<>();

        Client() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            what.add(msg.what);
            // Each reply's Bundle holds the location under "loc"; getParcelable gives null when it
            // is absent.
            got.add((AMapLocation) msg.getData().getParcelable("loc"));
        }

        AMapLocation last() {
            // Throws on an empty list, so callers check got.isEmpty() first.
            return got.get(got.size() - 1);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // the placeholder hosts reach the stand-in server through the device's proxy
        LibraryAssets.install(app);
        // The proxy setting takes "host:port"; here it is the loopback address with StubServer's
        // port.
        Settings.Global.putString(app.getContentResolver(), Settings.Global.HTTP_PROXY, "127.0.0.1:" + server.port());
        app.getApplicationInfo().metaData = new Bundle();
        // The API key the service reads from the application's meta-data.
        app.getApplicationInfo().metaData.putString("com.welbelio.apikey", "test-key");
        // the last fixes an earlier test left in the processors' statics
        FusionLocation.lastLocation = null;
        FusionLocation.lastGeoLocation = null;
        NetLocationProvider.lastLocation = null;

        // onBind is called directly; the Messenger wrapping the returned binder is how the tests
        // send to the service.
        controller = Robolectric.buildService(ApsService.class).create();
        service = new Messenger(controller.get().onBind(new Intent()));
        // The library sets its context asynchronously after create, and the system services looked
        // up below are fetched only once it is set.
        await(() -> AmapContext.getContext() != null);
        locationManager = SystemServices.getLocationManager();
        // A connected Wi-Fi network as the active one, and GPS reported enabled.
        shadowOf(SystemServices.getConnectivityManager()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() throws Exception {
        // The first test destroys the service itself, so it is destroyed here only when still
        // running.
        if (!ApsCore.destroyed) {
            controller.destroy();
            await(() -> ApsCore.destroyed);
        }
        server.close();
    }

    /** The client's message 9: its option and its Messenger. */
    void start(AMapLocationClientOption option) throws Exception {
        Message msg = Message.obtain(null, 9);
        msg.getData().putSerializable("option", option);
        // Replies go to this Messenger, and so to client.
        msg.replyTo = new Messenger(client);
        service.send(msg);
    }

    /**
     * Checks before each of up to 300 rounds; each sleeps 20 ms of real time and then advances the
     * main looper 200 ms, so it gives up after 6 s real and 60 s simulated and fails on the final
     * assert.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * One round per 200 ms of ms, so run(1000) is five rounds: 1 s simulated, 100 ms real.
     */
    static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 200) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    void gpsFix(double lat, double lng, boolean mock) {
        gpsFix(lat, lng, mock, SystemClock.elapsedRealtimeNanos());
    }

    /**
     * The elapsed-realtime stamp can be set apart from the clock, which the interval test uses to
     * place fixes before or after others.
     */
    void gpsFix(double lat, double lng, boolean mock, long elapsedRealtimeNanos) {
        android.location.Location loc = new android.location.Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setAccuracy(5);
        loc.setMock(mock);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(elapsedRealtimeNanos);
        // Delivered to the listeners registered on the shadow LocationManager.
        shadowOf(locationManager).simulateLocation(loc);
    }

    /** Satellites: four used in the fix. */
    void satellites() {
        GnssStatus.Builder status = new GnssStatus.Builder();
        for (int svid = 7; svid < 11; svid++) {
            // Satellites 7 to 10: four, each with C/N0 35, elevation 40, azimuth 120, and used in
            // the fix.
            status.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 35, 40, 120, true, true, true, false, 0, false, 0);
        }
        shadowOf(locationManager).simulateGnssStatus(status.build());
    }

    /** A Wi-Fi scan of access points the stand-in server knows (stubs/server/data/location). */
    void wifiScan() {
        List<ScanResult> results = new ArrayList<>();
        for (String mac : new String[]{"02:1a:11:00:00:01", "02:1a:11:00:00:02"}) {
            ScanResult r = ShadowScanResult.newInstance("ap", mac, "", -55, 2412);
            // ScanResult.timestamp is in microseconds since boot, so this marks the scan as taken
            // now.
            r.timestamp = SystemClock.elapsedRealtime() * 1000;
            results.add(r);
        }
        shadowOf(SystemServices.getWifiManager()).setScanResults(results);
    }

    static AMapLocationClientOption option(AMapLocationClientOption.AMapLocationMode mode) {
        return new AMapLocationClientOption().setLocationMode(mode);
    }

    @Test
    public void highAccuracyGetsGnssFixesAsMessage23OffsetWithSatellitesUntilDestroyed() throws Exception {
        start(option(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy));
        // Satellites are re-sent each round because the listener may not yet be registered when
        // the first status is sent.
        await(() -> {
            satellites();
            return GnssSatelliteDispatcher.getInstance().getSatelliteCount() > 0;
        });
        // A fix is sent each round until the newest reply comes from the "gps" provider.
        await(() -> {
            gpsFix(31.2300, 121.4710, false);
            return !client.got.isEmpty() && "gps".equals(client.last().getProvider());
        });
        assertEquals(23, (int) client.what.get(client.what.size() - 1));
        AMapLocation loc = client.last();
        // Takes longitude first and returns {longitude, latitude}, hence index 1 for latitude.
        double[] gcj = OffsetVersion2.wgs84ToGcj02(121.4710, 31.2300);
        assertEquals(gcj[1], loc.getLatitude(), 1e-6);
        assertEquals(gcj[0], loc.getLongitude(), 1e-6);
        assertEquals("GCJ02", loc.getCoordType());
        assertEquals(4, loc.getSatellites());
        assertEquals(1, loc.getGpsAccuracyStatus());

        // After destroy, ten more fixes over 10 simulated seconds must not add any reply.
        controller.destroy();
        await(() -> ApsCore.destroyed);
        int n = client.got.size();
        for (int i = 0; i < 10; i++) {
            gpsFix(31.2301, 121.4710, false);
            run(1000);
        }
        assertEquals(n, client.got.size());
    }

    @Test
    public void aFixSoonerThanTheIntervalAfterTheLastDeliveredIsDropped() throws Exception {
        wifiScan();
        start(option(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy));
        await(() -> !client.got.isEmpty());
        // the network fix came first: a GNSS fix half a second after it is under the 2 s interval,
        // one 3 s after now is not (the clock stands still from here, so no later network fix)
        assertEquals("network", client.last().getProvider());
        long network = client.last().getElapsedRealtimeNanos();
        // Stamped 0.5 s after the network fix, under the 2 s interval; the next is stamped 3 s
        // after now.
        gpsFix(31.2310, 121.4710, false, network + 500_000_000L);
        gpsFix(31.2320, 121.4710, false, SystemClock.elapsedRealtimeNanos() + 3_000_000_000L);
        // Waits up to 500 rounds of 20 ms, idling the main looper, until any GPS reply arrives.
        for (int i = 0; i < 500 && client.got.stream().noneMatch(loc -> "gps".equals(loc.getProvider())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        double[] later = OffsetVersion2.wgs84ToGcj02(121.4710, 31.2320);
        int gps = 0;
        // Every GPS reply must carry the later fix's latitude, which shows the earlier one was not
        // delivered.
        for (AMapLocation loc : client.got) {
            if ("gps".equals(loc.getProvider())) {
                assertEquals(later[1], loc.getLatitude(), 1e-6);
                gps++;
            }
        }
        assertTrue(gps > 0);
    }

    @Test
    public void batterySavingGetsTheNetworkFixWithItsAddressAsMessage1() throws Exception {
        wifiScan();
        start(option(AMapLocationClientOption.AMapLocationMode.Battery_Saving));
        await(() -> !client.got.isEmpty());
        // The first reply is message 1.
        assertEquals(1, (int) client.what.get(0));
        AMapLocation loc = client.last();
        assertEquals(31.23, loc.getLatitude(), 0.01);
        // Address and adcode come from StubServer's answer for the scanned access points.
        assertEquals("310101", loc.getAdCode());
        assertEquals("上海市示例区示例路8号", loc.getAddress());
    }

    @Test
    public void mockedFixesAreDroppedThenReportedAsError15() throws Exception {
        start(option(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy));
        await(() -> {
            gpsFix(31.2300, 121.4710, true);
            return !client.got.isEmpty();
        });
        for (AMapLocation loc : client.got) {
            // Each reply is an error 15 with latitude 0 and the mock flag set, never the mocked
            // position.
            assertEquals(15, loc.getErrorCode());
            assertEquals(0, loc.getLatitude(), 0);
            assertTrue(loc.isMock());
        }
    }

    @Test
    public void aFixWithoutAdcodeGetsTheAddressOfTheNewestOneWithinRange() throws Exception {
        wifiScan();
        start(option(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy));
        // Waits for a reply that already carries the adcode before clearing the list.
        await(() -> !client.got.isEmpty() && "310101".equals(client.last().getAdCode()));
        client.got.clear();
        // GNSS fixes 30 m from the network fix: the first asks for the address, the later ones get it
        await(() -> {
            // 0.0003° of latitude north of the network fix is about 33 m.
            gpsFix(31.2303, 121.4710, false);
            return !client.got.isEmpty() && "gps".equals(client.last().getProvider())
                    && "310101".equals(client.last().getAdCode());
        });
        assertEquals("上海市示例区示例路8号", client.last().getAddress());
        // two kilometres away: no address
        client.got.clear();
        await(() -> {
            // 0.02° north is about 2.2 km; latitude > 31.24 tells this fix's reply apart from the
            // nearer ones.
            gpsFix(31.2500, 121.4710, false);
            return !client.got.isEmpty() && client.last().getLatitude() > 31.24;
        });
        assertEquals("", client.last().getAdCode());
        // Out of range, the fix has neither an adcode nor the reverse-geocode flag.
        assertFalse(client.last().isReversegeo());
    }

    /**
     * Driven directly, built as ApsCore builds it: through the service the option's interval stays at
     * 2 s, where every fix may ask.
     */
    @Test
    public void theNetworkProcessorAsksForAnAddressOncePerIntervalLessEightSecondsUntilStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Client core = new Client();
        // Built as ApsCore builds it, with replies going to core instead of a client.
        NetLocationProvider net = new NetLocationProvider(app, core, ErrorReporter.getInstance(app));
        // an interval over 8 s (the client's option class sets it; this one has no setter)
        net.setOption(new AMapLocationClientOption() {
            @Override
            public long getInterval() {
                return 20_000;
            }
        }.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving));
        // network fixes without an address, far from any address known: each may ask (message 27)
        IntSupplier fixAsks = () -> {
            AmapLocation fix = new AmapLocation("network", 0, -999);
            fix.setLatitude(39.9087);
            fix.setLongitude(116.3975);
            fix.setAccuracy(30);
            NetLocationProvider.onNetworkLocation(net, fix, 0, "success", null);
            shadowOf(Looper.getMainLooper()).idle();
            return Collections.frequency(core.what, 27);
        };
        // a device up for a while
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // With the interval at 20 s an ask is allowed every 20 − 8 = 12 s: the first fix asks
        // (count 1), 5 s later it may not (1), 13 s after the first it may (2).
        assertEquals(1, fixAsks.getAsInt());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertEquals(1, fixAsks.getAsInt());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(8));
        assertEquals(2, fixAsks.getAsInt());
        net.stopLocation();
        // After stopLocation the next fix asks at once, though only 0 s have passed since the last
        // ask.
        assertEquals(3, fixAsks.getAsInt());
    }

    @Test
    public void sensorAndSatelliteDelegatesGetTheDevicesDataAndHeadingAndAccelerationReachTheLocation() throws Exception {
        List<Float> accelerations = new CopyOnWriteArrayList<>();
        List<List<GnssSatelliteInfo>> satellites = new CopyOnWriteArrayList<>();
        // The recorder puts each acceleration it gets into accelerations.
        SensorDataManager.getInstance().addListener(new SensorRecorder(accelerations));
        GnssSatelliteDispatcher.getInstance().addDelegate(new IGnssSatelliteListenerDelegate() {
            public void onStarted() { }
            public void onStopped() { }
            public void onFirstFix(int ttffMillis) { }
            public void onSatelliteChanged(int svCount, float snrCn0, List<GnssSatelliteInfo> list) {
                satellites.add(list);
            }
        });
        SensorManager sensors = SystemServices.getSensorManager();
        // Two shadow sensors are registered so the library can find an accelerometer and a
        // magnetometer.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetic);
        start(option(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy).setSensorEnable(true));
        // A one-element array so the lambda can change the count between rounds.
        int[] n = {0};
        await(() -> {
            satellites();
            // The z axis alternates 9.8 and 12 from round to round.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{0, 0, n[0]++ % 2 == 0 ? 9.8f : 12f})
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic)
                    .setValues(new float[]{20, 0, -40}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            gpsFix(31.2300, 121.4710, false);
            // Rounds go on until a reply has a speed above 0, which gpsFix never sets.
            return !client.got.isEmpty() && client.last().getSpeed() > 0;
        });
        assertFalse(accelerations.isEmpty());
        // The first satellite list holds the four sent, the first being svid 7.
        assertEquals(4, satellites.get(0).size());
        assertEquals(7, satellites.get(0).get(0).getSvid());
        // the fix itself has neither bearing nor speed (awaited above): they are the heading (field along east: 270)
        // and the average acceleration
        assertEquals(270f, client.last().getBearing(), 1f);
    }

    /** The library test's recorder, as a client delegate. */
    static class SensorRecorder extends AutoNaviLocationServiceTest.SensorRecorder implements ISensorListenerDelegate {
        SensorRecorder(List<Float> z) {
            super(z);
        }
    }
}

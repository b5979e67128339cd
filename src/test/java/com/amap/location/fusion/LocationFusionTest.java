package com.amap.location.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.os.SystemClock;

import com.amap.location.api.listener.IGnssSatelliteListener;
import com.amap.location.nativeability.NativeAbilityImpl;
import com.amap.location.platform.PhonePlatformStatus;
import com.amap.location.signal.SignalTestBase;
import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.storage.LocationKeyValueStorerManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.LocalSemantic;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.signal.sensor.ISensorListener;
import com.amap.location.type.gnss.Satellite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import testsupport.LoopbackNetwork;

/** The fused provider as AutoNaviLocationService builds it, on the work looper, with the services SdkInitializer registers. */
@RunWith(RobolectricTestRunner.class)
public class LocationFusionTest extends SignalTestBase {

    private StubServer server;
    private LocationFusion fusion;
    private final List<AmapLocation> fused = new CopyOnWriteArrayList<>();

    @Before
    public void startFusion() throws Exception {
        server = new StubServer();
        AmapContext.initPlatformStatus(new PhonePlatformStatus());
        AmapContext.initWorkPath(app.getFilesDir().getAbsolutePath(), "");
        AmapContext.initSecurity(new NativeAbilityImpl());
        AmapContext.initKeyValueStorerManager(new LocationKeyValueStorerManager());
        AmapContext.initNetwork(new LoopbackNetwork(server));
        HeaderConfig.setProductId((byte) 6);
        shadowOf(SystemServices.getLocationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fusion = new LocationFusion(new AmapLocationListener() {
            public void onLocationChanged(AmapLocation loc) {
                fused.add(loc);
            }

            public void onStatusChanged(String provider, int status) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        }, true, looper);
    }

    @After
    public void stopFusion() {
        fusion.removeFromMain();
        server.close();
    }

    /** Lets the looper run in steps of 200 ms until done, at most 40 s of test time. */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20); // the stand-in server answers on its own threads
            settle(200);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void gpsFix(double lat, double lng) {
        android.location.Location loc = new android.location.Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setAccuracy(5);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(SystemServices.getLocationManager()).simulateLocation(loc);
    }

    private AmapLocation last() {
        return fused.get(fused.size() - 1);
    }

    @Test
    public void gnssFixesReachTheListenerAndWithGnssGoneTheNetworkFixDoes() throws Exception {
        List<ScanResult> scan = new ArrayList<>();
        for (String mac : new String[]{"02:1a:11:00:00:01", "02:1a:11:00:00:02"}) {
            ScanResult r = ShadowScanResult.newInstance("ap", mac, "", -55, 2412);
            r.timestamp = SystemClock.elapsedRealtime() * 1000;
            scan.add(r);
        }
        shadowOf(SystemServices.getWifiManager()).setScanResults(scan);
        fusion.requestFromMain(7, 1000, 0, false, false);
        await(() -> {
            gpsFix(31.2, 121.4);
            return !fused.isEmpty() && "gps".equals(last().getProvider());
        });
        assertEquals(31.2, last().getLatitude(), 1e-6);
        // Network fixes are held back while GNSS is fresh, and reach the listener 5 s after it went quiet.
        await(() -> "network".equals(last().getProvider()));
        assertEquals(31.23, last().getLatitude(), 0.01);
    }

    @Test
    public void satelliteAndSensorListenersGetTheDevicesData() throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = SystemServices.getSensorManager();
        shadowOf(sensors).addSensor(accelerometer);
        List<Integer> satellites = new CopyOnWriteArrayList<>();
        List<Float> accelerations = new CopyOnWriteArrayList<>();
        fusion.setGnssSatelliteListener(new IGnssSatelliteListener() {
            public void onStarted() { }
            public void onStopped() { }
            public void onFirstFix(int ttffMillis) { }
            public void onSatelliteChanged(int svCount, float snrCn0, List<Satellite> svList) {
                satellites.add(svList.size());
            }
        });
        fusion.setSensorListener(new ISensorListener() {
            public void onSetAccelerometer(long t, int a, float x, float y, float z, float bx, float by, float bz) {
                accelerations.add(z);
            }
            public void onSetGyroscope(long t, int a, float x, float y, float z, float bx, float by, float bz) { }
            public void onSetMagnetic(long t, int a, float x, float y, float z, float bx, float by, float bz) { }
            public void onSetOrientation(long t, int a, float azimuth, float pitch, float roll) { }
            public void onSetHeading(long t, int a, float heading) { }
            public void onSetPressure(long t, int a, float pressure) { }
            public void onSetTemperature(long t, int a, float temperature) { }
        });
        fusion.requestFromMain(1, 1000, 0, true, false);
        GnssStatus status = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 35, 40, 120, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 9, 28, 30, 200, true, true, false, false, 0, false, 0)
                .build();
        await(() -> {
            shadowOf(SystemServices.getLocationManager()).simulateGnssStatus(status);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0.5f, 0.1f, 9.8f})
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            return !satellites.isEmpty() && !accelerations.isEmpty();
        });
        assertEquals(2, (int) satellites.get(0));
        assertEquals(9.8f / 9.80665f, accelerations.get(0), 1e-4f); // in g
    }

    @Test
    public void aFreshLocalSemanticJoinsTheFixOnlyWhileOriginalDataIsOn() throws Exception {
        fusion.requestFromMain(1, 1000, 0, false, false);
        MessageCenter.setLastLocalSemantic(new LocalSemantic(1, "2"));
        await(() -> {
            gpsFix(31.2, 121.4);
            return !fused.isEmpty();
        });
        assertEquals("[{\"source\":1,\"scenes\":\"2\"}]", last().getSemantics());

        fusion.setOriginalEnabled(false);
        fused.clear();
        MessageCenter.setLastLocalSemantic(new LocalSemantic(1, "2"));
        await(() -> {
            gpsFix(31.2001, 121.4);
            return !fused.isEmpty();
        });
        assertFalse(String.valueOf(last().getSemantics()).contains("source"));
    }
}

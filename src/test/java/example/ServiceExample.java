/*
 * Runs the library's Android Service in-process under Robolectric and talks to it only through
 * Messengers, as a bound client would. The library's assets, an API key in application meta-data
 * and an HTTP proxy pointing at the StubServer are set before the service is created. Device
 * shadows are set only once the library's context exists. Requests go out on the service's
 * Messenger with replyTo set, and replies reach a Handler on the main looper, so they are printed
 * only while run() idles that looper.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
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
import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.support.AmapContext;
import com.welbelio.ApsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import testsupport.LibraryAssets;

/**
 * Android's and a client's part of the client service, run by Robolectric: starts the stand-in
 * server (reached through the device's HTTP proxy setting), creates and binds the Service, sends
 * message 9 with an option from the client's Messenger, feeds GNSS fixes and a Wi-Fi scan through
 * the shadows and prints the client-model locations that come back, in each mode.
 * Run it with: mvn -B test -Dtest=ServiceExample
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceExample {

    static void print(String what) {
        System.out.println("[client] " + what);
    }

    /**
     * Same stepping as in SdkExample: 200 ms slices of main-looper time, each after 20 ms of real
     * sleep, with ms rounded up to a multiple of 200.
     */
    static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 200) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /**
     * Each call sends a new message numbered 9 with a fresh option whose only change is the
     * location mode, stored under "option"; replyTo is what lets the service answer the client's
     * Handler.
     */
    static void start(Messenger service, Messenger client, AMapLocationClientOption.AMapLocationMode mode)
            throws Exception {
        Message msg = Message.obtain(null, 9);
        msg.getData().putSerializable("option", new AMapLocationClientOption().setLocationMode(mode));
        msg.replyTo = client;
        service.send(msg);
        print("asked for " + mode);
    }

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Installs the library's assets before the service is built, so they are on the
        // AssetManager by the time onCreate runs.
        LibraryAssets.install(app);
        Settings.Global.putString(app.getContentResolver(), Settings.Global.HTTP_PROXY, "127.0.0.1:" + server.port());
        // A fresh meta-data Bundle replaces any existing one and holds just the API key under its
        // meta-data name.
        app.getApplicationInfo().metaData = new Bundle();
        app.getApplicationInfo().metaData.putString("com.welbelio.apikey", "example-key");

        // create() runs the service's onCreate; onBind on the same instance gives the binder that
        // the service Messenger wraps.
        ServiceController<ApsService> controller = Robolectric.buildService(ApsService.class).create();
        Messenger service = new Messenger(controller.get().onBind(new Intent()));
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every reply is read as a location under "loc", printed with its message number.
                AMapLocation loc = msg.getData().getParcelable("loc");
                print("message " + msg.what + ": " + loc.getProvider() + " " + loc.getLatitude() + ","
                        + loc.getLongitude() + " " + loc.getCoordType() + " acc " + loc.getAccuracy()
                        + " satellites " + loc.getSatellites() + " error " + loc.getErrorCode()
                        + " adcode " + loc.getAdCode() + " " + loc.getAddress());
            }
        });
        // Waits up to 100 rounds of run(200), 20 s of test clock, for the library's context to be
        // set before SystemServices is used.
        for (int i = 0; i < 100 && AmapContext.getContext() == null; i++) {
            run(200);
        }
        shadowOf(SystemServices.getConnectivityManager()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LocationManager locationManager = SystemServices.getLocationManager();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<ScanResult> scan = new ArrayList<>();
        for (String mac : new String[]{"02:1a:11:00:00:01", "02:1a:11:00:00:02", "02:1a:11:00:00:03"}) {
            ScanResult r = ShadowScanResult.newInstance("office", mac, "", -55, 2412);
            r.timestamp = SystemClock.elapsedRealtime() * 1000;
            scan.add(r);
        }
        shadowOf(SystemServices.getWifiManager()).setScanResults(scan);

        // Hight_Accuracy first, with five seconds of test clock for the service to act on the
        // option before any fix arrives.
        start(service, client, AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        run(5000);
        GnssStatus status = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 35, 40, 120, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 9, 28, 30, 200, true, true, false, false, 0, false, 0)
                .build();
        // Eight fixes one test-clock second apart, latitude 31.2300 to 31.2307 at 5 m accuracy,
        // each after the same two-satellite status.
        for (int i = 0; i < 8; i++) {
            android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.2300 + i * 0.0001);
            fix.setLongitude(121.4710);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateGnssStatus(status);
            shadowOf(locationManager).simulateLocation(fix);
            Thread.sleep(300);
            run(1000);
        }

        // Battery_Saving goes over the same Messengers; the eight seconds after it bring no new
        // GNSS input, only the Wi-Fi scan set earlier.
        start(service, client, AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        run(8000);

        // destroy() runs onDestroy; the second after it lets any work posted to the main looper
        // run before the server closes.
        controller.destroy();
        run(1000);
        print("service destroyed");
        server.close();
    }
}

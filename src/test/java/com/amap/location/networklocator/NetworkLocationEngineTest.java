/*
 * Runs NetworkLocationEngine end to end against a stub server reached through a loopback network.
 * start() builds the AmapContext services in order and then creates, registers and initialises the
 * engine. scan() places Wi-Fi results in the shadow WifiManager, and locate() registers a listener
 * and pumps the main looper until exactly one answer arrives. The tests cover a weighted position
 * from known access points, scene semantics, the error path for an unknown access point, a locally
 * learned answer once the server is closed, and the protobuf protocol agreeing with the standard
 * one. Each test destroys the engine and closes the server afterwards.
 */
package com.amap.location.networklocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.ScanResult;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellIdentityLte;

import com.amap.location.db.sqlite.DbManager;
import com.amap.location.device.ContextHolder;
import com.amap.location.nativeability.NativeAbilityImpl;
import com.amap.location.signal.SignalTestBase;
import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.storage.LocationKeyValueStorerManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.nl.NetworkLocationListener;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.LocationEndpoint;
import stubserver.StubServer;
import testsupport.LoopbackNetwork;

@RunWith(RobolectricTestRunner.class)
public class NetworkLocationEngineTest extends SignalTestBase {
    private StubServer server;
    private NetworkLocationEngine engine;

    /** The rest of SdkInitializer's set-up, then the engine as NetworkLocator creates and registers it. */
    private void start(String versionType) throws Exception {
        // The server must exist before initNetwork wraps it in the loopback network below.
        server = new StubServer();
        ContextHolder.setContext(app);
        AmapContext.initWorkPath(app.getFilesDir().getAbsolutePath(), "");
        AmapContext.initSecurity(new NativeAbilityImpl());
        AmapContext.initKeyValueStorerManager(new LocationKeyValueStorerManager());
        AmapContext.initDB(new DbManager());
        AmapContext.initNetwork(new LoopbackNetwork(server));
        // The managers the library reads are kept statically, with what earlier tests fed them.
        shadowOf(SystemServices.getTelephonyManager()).setAllCellInfo(Collections.emptyList());
        // The protocol type is set before the engine is built; the last test also switches it
        // while the engine is running.
        HeaderConfig.setProtocolVersionType(versionType);
        engine = new NetworkLocationEngine(new NetworkLocatorConfig());
        // Registering the engine first lets locate() reach it through
        // AmapContext.getNetworkLocator().
        AmapContext.initNetworkLocator(engine);
        // init() comes after registration and after every context service above is in place.
        engine.init();
    }

    @After
    public void tearDown() {
        engine.destroy();
        server.close();
    }

    /** Feeds a Wi-Fi scan of (mac, rssi) pairs through the shadow. */
    private static void scan(Object... macRssi) {
        List<ScanResult> results = new ArrayList<>();
        // Arguments are read in pairs, so an odd count throws on macRssi[i + 1]; each rssi is
        // passed as an int and boxed to Integer.
        for (int i = 0; i < macRssi.length; i += 2) {
            ScanResult r = ShadowScanResult.newInstance("ap" + i, (String) macRssi[i], "", (Integer) macRssi[i + 1], 2412);
            // ScanResult.timestamp is in microseconds since boot, so the elapsed milliseconds are
            // scaled by 1000 to mark the scan as just taken.
            r.timestamp = SystemClock.elapsedRealtime() * 1000;
            results.add(r);
        }
        shadowOf(SystemServices.getWifiManager()).setScanResults(results);
    }

    /** Registers a listener of the given type and waits for its first answer (null on the error path). */
    private AmapLocationNetwork locate(int type) throws Exception {
        final List<AmapLocationNetwork> got = new ArrayList<>();
        NetworkLocationListener listener = new NetworkLocationListener(type) {
            @Override
            public void onLocationChanged(AmapLocationNetwork loc, AmapFps fps) {
                got.add(loc);
            }
        };
        AmapContext.getNetworkLocator().requestLocationUpdates(listener, true, AmapContext.getWorkLooper());
        // Polls for up to 100 rounds of 50 ms, about 5 s, idling the main looper each round until
        // an answer lands.
        for (int i = 0; i < 100 && got.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The listener is removed before the count is asserted, so it is never left registered,
        // even when the assertion fails.
        AmapContext.getNetworkLocator().removeUpdates(listener);
        // Exactly one answer is required; on the error path that answer is null.
        assertEquals(1, got.size());
        return got.get(0);
    }

    @Test
    public void wifiScanGivesTheServersPositionWithAddress() throws Exception {
        start("STANDARD");
        HeaderConfig.setLanguage("en");
        HeaderConfig.setAdCode("310104");
        scan("02:1a:11:00:00:01", -50, "02:1a:11:00:00:02", -60, "02:1a:11:00:00:03", -70, "02:1a:11:00:00:99", -40);
        AmapLocationNetwork loc = locate(NetworkLocationListener.TYPE_FROM_AMAP);
        // Weights 50, 40 and 30 (100 + rssi); the unknown access point is not counted.
        assertEquals((50 * 121.471 + 40 * 121.4714 + 30 * 121.4706) / 120, loc.getLongitude(), 1e-6);
        // The latitude is 3747.606 / 120 = 31.23005.
        assertEquals((50 * 31.23 + 40 * 31.2303 + 30 * 31.2298) / 120, loc.getLatitude(), 1e-6);
        assertEquals(26.25f, loc.getAccuracy(), 1e-3f);
        assertEquals("1", loc.getRetype());
        assertTrue(loc.isCorrect());
        assertEquals("Sample Tower", loc.getPoiname());
        assertEquals("310101", loc.getAdcode());
        assertNull(loc.getSemantics());
        // The engine keeps the last good answer, which is the same object the listener received.
        assertEquals(loc, engine.getLastAmapLocationNetwork());
        // The request carries the header's language and adcode, although the answer reports the
        // server's own adcode, 310101.
        LocationEndpoint.Scan received = (LocationEndpoint.Scan) server.received("location").get(0);
        assertEquals("en", received.language);
        assertEquals("310104", received.params.get("adcode"));
    }

    @Test
    public void semanticsListenerGetsSemantics() throws Exception {
        start("STANDARD");
        scan("02:1a:11:00:00:02", -55);
        AmapLocationNetwork loc = locate(NetworkLocationListener.TYPE_FROM_SCENEDISCERN);
        // The semantics field is a JSON array string; its first entry holds the scene and the POI
        // floor.
        JSONArray semantics = new JSONArray(loc.getSemantics());
        assertEquals("office", semantics.getJSONObject(0).getString("scenes"));
        assertEquals("3F", semantics.getJSONObject(0).getJSONObject("poi").getString("floor"));
    }

    @Test
    public void unknownScanTakesTheErrorPath() throws Exception {
        start("STANDARD");
        // A MAC address the stub server has no position for.
        scan("02:1a:11:00:00:77", -50);
        assertNull(locate(NetworkLocationListener.TYPE_FROM_AMAP));
        LocationEndpoint.Scan received = (LocationEndpoint.Scan) server.received("location").get(0);
        // The unknown access point was still sent to the server.
        assertTrue(received.aps.containsKey("02:1a:11:00:00:77"));
        // A failed request leaves no last answer behind.
        assertNull(engine.getLastAmapLocationNetwork());
    }

    @Test
    public void placeLearnedOnlineIsAnsweredByTheLearnedCoreWithTheServerDown() throws Exception {
        start("STANDARD");
        // A registered LTE cell, timestamped now, is present together with the scan, so the online
        // answer is tied to this place.
        shadowOf(SystemServices.getTelephonyManager()).setAllCellInfo(Collections.singletonList(
                CellInfoLteBuilder.newBuilder().setRegistered(true)
                        .setTimeStampNanos(SystemClock.elapsedRealtimeNanos())
                        .setCellIdentity(new CellIdentityLte(460, 0, 20001, 7, 4101)).build()));
        scan("a0:b1:c2:d3:e4:f5", -50);
        AmapLocationNetwork online = locate(NetworkLocationListener.TYPE_FROM_AMAP);
        // With the server closed, the second request has to be answered from data learned during
        // the first.
        server.close();
        AmapLocationNetwork learned = locate(NetworkLocationListener.TYPE_FROM_AMAP);
        assertEquals("mini", learned.getCacheType());
        // The learned answer repeats the online coordinates.
        assertEquals(online.getLongitude(), learned.getLongitude(), 1e-6);
        assertEquals(online.getLatitude(), learned.getLatitude(), 1e-6);
    }

    @Test
    public void wanxiangGoesThroughTheProtobufProtocolToTheSameAnswer() throws Exception {
        // WANXIANG sends the request over the protobuf protocol to the same stub endpoint.
        start("WANXIANG");
        scan("a0:b1:c2:d3:e4:f5", -50);
        AmapLocationNetwork loc = locate(NetworkLocationListener.TYPE_FROM_AMAP);
        assertNotNull(server.received("location").get(0));
        assertEquals(121.473701, loc.getLongitude(), 1e-6);
        assertEquals(31.230416, loc.getLatitude(), 1e-6);
        // The protocol type is switched while the engine is running, and the next request uses the
        // standard protocol.
        HeaderConfig.setProtocolVersionType("STANDARD");
        AmapLocationNetwork standard = locate(NetworkLocationListener.TYPE_FROM_AMAP);
        assertEquals(loc.getLongitude(), standard.getLongitude(), 1e-6);
        assertEquals(loc.getLatitude(), standard.getLatitude(), 1e-6);
        assertEquals(loc.getAccuracy(), standard.getAccuracy(), 1e-3f);
    }
}

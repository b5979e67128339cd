/*
 * Drives the collection path under Robolectric: setUp posts SdkInitializer.init onto a new
 * HandlerThread, with network calls looped back to a StubServer and a one-access-point Wi-Fi scan
 * seeded in the shadowed WifiManager. Each test then feeds simulated GNSS fixes through fix(),
 * which advances the clocks through idle(), and polls with await() until a sample shows up as
 * codec bytes, as files under the app's "collection" directory or as records received by the
 * server. The fixes counter is the only state the helpers share: it rises by one per fix for the
 * whole test. tearDown stops the requester, if the test made one, and pauses collection before the
 * thread and server are closed.
 */
package com.amap.location.sdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.location.collection.CollectConfig;
import com.amap.location.collection.CollectionManagerProxy;
import com.amap.location.hotarea.CityGridDecoder;
import com.amap.location.networklocator.config.ConfigHolder;
import com.amap.location.networklocator.config.JsonCodec;
import com.amap.location.sdk.SdkInitializer;
import com.amap.location.sdk.api.AutoNaviLocationParam;
import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.signal.impl.helper.ThreadHelper;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.cloud.LocationCloudRequester;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ILog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.CollectionEndpoint;
import stubserver.StubServer;
import testsupport.LoopbackNetwork;
import testsupport.Tunnel;

/**
 * Collection as init builds it: SdkInitializer on the work looper, CloudConfigController on it, the cloud
 * section "c" from the stand-in; GNSS fixes and Wi-Fi scans from the shadowed device; samples out.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigControllerTest {

    /**
     * The only access point in the default scan; its long form is what each sample's "wifis" list
     * is checked against.
     */
    private static final String MAC = "aa:bb:cc:dd:ee:01";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used directly by the stored-sample and pause tests; tearDown pauses it whether or not a test
     * started it.
     */
    private final CollectionManagerProxy proxy = new CollectionManagerProxy();
    private StubServer server;
    private HandlerThread thread;
    /**
     * Starts at 0 in each test, because JUnit builds a new instance per test method, and fix()
     * raises it once per call.
     */
    private int fixes;
    /**
     * Only the first test creates a requester, so tearDown checks for null before stopping it.
     */
    private LocationCloudRequester requester;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE);
        server = new StubServer();
        // Empties the cloud config held by the AmapCloudManager singleton, so each test starts
        // with no cloud sections.
        AmapCloudManager.getInstance().updateCloud(new JSONObject());
        AutoNaviLocationParam param = new AutoNaviLocationParam();
        param.networkImpl = new LoopbackNetwork(server);
        // Every log level is dropped.
        param.logImpl = new ILog() {
            public void i(String tag, String s) { }
            public void s(String tag, String s, String o) { }
            public void w(String tag, String s) { }
            public void e(String tag, String s) { }
            public void d(String tag, String s) { }
        };
        thread = new HandlerThread("alocmain");
        thread.start();
        // Posting init, rather than calling it, makes it run on the HandlerThread whose looper it
        // is given; idle below then runs the posted work.
        new Handler(thread.getLooper()).post(() -> SdkInitializer.init(app, param, thread.getLooper()));
        idle(Duration.ZERO);
        // The hot-grid fence that the first test expects to be fetched is the one under this ad
        // code.
        HeaderConfig.setAdCode("110101");
        // One access point at -50 dBm on 2412 MHz; samples list only it unless a test replaces the
        // scan.
        shadowOf(SystemServices.getWifiManager()).setScanResults(List.of(
                ShadowScanResult.newInstance("ap", MAC, "", -50, 2412)));
    }

    @After
    public void tearDown() {
        if (requester != null) {
            requester.stop();
        }
        // The components that send data are stopped first, and only then the thread and the server
        // they send to.
        CloudConfigController.getInstance().pause();
        proxy.pause();
        Tunnel.release();
        thread.quitSafely();
        server.close();
    }

    @Test
    public void cloudSectionStartsCollectionAndSamplesGoOutWithRequestsUntilAccepted() throws Exception {
        // The controller is set up on the work looper before the cloud section is pushed, so it is
        // running when the section arrives.
        CloudConfigController.getInstance().init(AmapContext.getWorkLooper());
        AmapCloudManager.getInstance().updateCloud(new JSONObject("{\"c\":{\"cs\":0}}"));
        idle(Duration.ZERO);
        // The cloud section alone registers no codec; one only appears after the requester below
        // starts.
        assertNull(ConfigHolder.getCodec());

        requester = new LocationCloudRequester(true, AmapContext.getWorkLooper());
        requester.start();
        // Each of up to 50 rounds moves the main looper 500 ms before asking for the codec again.
        JsonCodec codec = await(() -> {
            idle(Duration.ofMillis(500));
            return ConfigHolder.getCodec();
        });
        // fix() always returns true, so the ternary only makes the fix run before toBytes; a null
        // result means no sample yet, and await retries.
        byte[] sent = await(() -> fix(39.908, 116.397) ? codec.toBytes() : null);
        Map<String, Object> sample = CollectionEndpoint.decodeRecord(sent);
        assertEquals(0, sample.get("type"));
        assertEquals(116.397, (double) sample.get("lon"), 1e-6);
        assertEquals(List.of(AmapWifi.macToLong(MAC)), sample.get("wifis"));
        // The first sample is expected to have caused a download of the 110101 fence file, logged
        // with status 200.
        assertTrue(server.received("file").contains("200 /collect-hot-grid/v1/110101/fence.blds"));
        // The sample's own latitude is used because fix() shifts 39.908 by 0.001 for each earlier
        // fix.
        assertTrue(CityGridDecoder.contains("110101", 116.397, (double) sample.get("lat")));

        // "suc":0 leaves the same sample to go out again with the next request; "suc":1 removes
        // it, so toBytes then returns null.
        codec.fromJson(new JSONObject("{\"suc\":0}"));
        assertEquals(sample, CollectionEndpoint.decodeRecord(codec.toBytes()));
        codec.fromJson(new JSONObject("{\"suc\":1}"));
        assertNull(codec.toBytes());

        // access points of equal strength are all kept
        String mac2 = "aa:bb:cc:dd:ee:02";
        // Two access points of equal strength on different channels.
        shadowOf(SystemServices.getWifiManager()).setScanResults(List.of(
                ShadowScanResult.newInstance("ap", MAC, "", -50, 2412),
                ShadowScanResult.newInstance("ap2", mac2, "", -50, 2437)));
        // The new results are handed over by a scan followed by an idle, before the next fix is
        // fed.
        SystemServices.getWifiManager().startScan();
        idle(Duration.ZERO);
        byte[] next = await(() -> fix(39.908, 116.397) ? codec.toBytes() : null);
        // Compared as sets, so the order of the MACs in the sample does not matter.
        assertEquals(Set.of(AmapWifi.macToLong(MAC), AmapWifi.macToLong(mac2)),
                Set.copyOf((List<?>) CollectionEndpoint.decodeRecord(next).get("wifis")));
    }

    @Test
    public void storedSamplesAreUploadedAndReadBackByTheServer() throws Exception {
        // Starts collection directly with a default CollectConfig, with no cloud section involved.
        proxy.start(new CollectConfig());
        File stored = new File(app.getFilesDir(), "collection");
        // Feeds fixes until at least one file exists in the collection directory.
        await(() -> fix(31.230, 121.473) && stored.list() != null && stored.list().length > 0 ? true : null);
        // Moves the main looper 61 s on; the test relies on the upload of stored samples falling
        // due within that time.
        idle(Duration.ofSeconds(61));

        List<Object> got = await(() -> server.received("collection").isEmpty() ? null : server.received("collection"));
        Map<?, ?> sample = (Map<?, ?>) got.get(0);
        assertEquals(121.473, (double) sample.get("lon"), 1e-6);
        assertEquals(List.of(AmapWifi.macToLong(MAC)), sample.get("wifis"));
        // Once the server has the sample, the stored files are expected to be deleted.
        await(() -> stored.list().length == 0 ? true : null);
    }

    @Test
    public void aPausedManagerCollectsNothingUntilResumedAlsoWhenRebuilt() throws Exception {
        proxy.start(new CollectConfig());
        File stored = new File(app.getFilesDir(), "collection");
        await(() -> fix(31.230, 121.473) && stored.list() != null && stored.list().length > 0 ? true : null);
        // All stored files are deleted after the pause, so any file seen later can only come from
        // a fix made after it.
        proxy.pause();
        for (File f : stored.listFiles()) {
            f.delete();
        }
        fix(31.230, 121.473);
        assertEquals(0, stored.list().length);
        proxy.resume();
        await(() -> fix(31.230, 121.473) && stored.list().length > 0 ? true : null);

        proxy.pause();
        // A cloud config applied while paused must not undo the pause: five fixes afterwards still
        // store nothing.
        proxy.applyCloudConfig(new JSONObject("{\"cts\":true}"));
        for (File f : stored.listFiles()) {
            f.delete();
        }
        for (int i = 0; i < 5; i++) {
            fix(31.230, 121.473);
        }
        assertEquals(0, stored.list().length);

        // Only the resume brings storing back.
        proxy.resume();
        await(() -> fix(31.230, 121.473) && stored.list().length > 0 ? true : null);
    }

    /** One fix 111 m north of the last one, a second on. */
    private boolean fix(double lat, double lon) throws Exception {
        // Returns true so it can be chained with && inside await conditions.
        Location fix = new Location("gps");
        fix.setLatitude(lat + 0.001 * fixes++);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setSpeed(1);
        // Wall time and elapsed-realtime nanos are taken from the current, possibly advanced,
        // clocks.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(SystemServices.getLocationManager()).simulateLocation(fix);
        idle(Duration.ofSeconds(1));
        return true;
    }

    /** Runs what every looper has due, after moving the clock on. */
    private void idle(Duration by) throws Exception {
        // Waits until the ThreadHelper executor has run a task posted now, and fails if that takes
        // more than 5 s.
        CountDownLatch done = new CountDownLatch(1);
        ThreadHelper.getExecutor().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Only the main looper is moved by the given time; the other loopers run just what is due
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(by);
        for (Looper l : ShadowLooper.getAllLoopers()) {
            try {
                // Threads that have ended are skipped; idling a looper that is quitting throws,
                // which the catch absorbs.
                if (l.getThread().isAlive()) {
                    shadowOf(l).idle();
                }
            } catch (RuntimeException quit) {
                // a looper that is quitting
            }
        }
        // A real 100 ms pause gives background threads time to act on what was just run.
        Thread.sleep(100);
    }

    /**
     * Calls the condition up to 50 times with a zero-time idle between calls and returns the first
     * non-null result; after that fail throws, so the final return is never reached.
     */
    private <T> T await(Callable<T> what) throws Exception {
        for (int i = 0; i < 50; i++) {
            T t = what.call();
            if (t != null) {
                return t;
            }
            idle(Duration.ZERO);
        }
        fail("nothing came");
        return null;
    }
}

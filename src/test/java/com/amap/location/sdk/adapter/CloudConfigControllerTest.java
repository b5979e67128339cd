package com.amap.location.sdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.location.collection.CollectConfig;
import com.amap.location.collection.CollectionManagerProxy;
import com.amap.location.hotarea.CityGridDecoder;
import com.amap.location.networklocator.config.ConfigHolder;
import com.amap.location.networklocator.config.JsonCodec;
import com.amap.location.platform.PhonePlatformStatus;
import com.amap.location.signal.SignalTestBase;
import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.header.HeaderConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.CollectionEndpoint;
import stubserver.StubServer;
import testsupport.LoopbackNetwork;

/** Collection as init builds it: cloud section "c", GNSS fixes and Wi-Fi scans from the shadowed device, samples out. */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigControllerTest extends SignalTestBase {

    private static final String MAC = "aa:bb:cc:dd:ee:01";
    private StubServer server;
    private int fixes;
    private final CollectionManagerProxy proxy = new CollectionManagerProxy();

    @Before
    public void setUp() throws Exception {
        AmapContext.initPlatformStatus(new PhonePlatformStatus());
        AmapContext.initWorkPath(app.getFilesDir().getPath(), app.getFilesDir().getPath());
        server = new StubServer();
        AmapContext.initNetwork(new LoopbackNetwork(server));
        HeaderConfig.setAdCode("110101");
        shadowOf(SystemServices.getWifiManager()).setScanResults(List.of(
                ShadowScanResult.newInstance("ap", MAC, "", -50, 2412)));
    }

    @After
    public void tearDown() {
        CloudConfigController.getInstance().pause();
        proxy.pause();
        server.close();
    }

    @Test
    public void cloudSectionStartsCollectionAndSamplesGoOutWithRequestsUntilAccepted() throws Exception {
        CloudConfigController.getInstance().init(looper);
        AmapCloudManager.getInstance().updateCloud(new JSONObject("{\"c\":{\"cs\":0}}"));
        settle(0);
        assertNull(ConfigHolder.getCodec());

        AmapCloudManager.getInstance().updateCloud(new JSONObject("{\"c\":{\"cs\":1,\"hot_area\":{\"enable\":true}}}"));
        settle(0);
        JsonCodec codec = ConfigHolder.getCodec();
        assertNotNull(codec);
        byte[] sent = await(() -> fix(39.908, 116.397) ? codec.toBytes() : null);
        Map<String, Object> sample = CollectionEndpoint.decodeRecord(sent);
        assertEquals(0, sample.get("type"));
        assertEquals(116.397, (double) sample.get("lon"), 1e-6);
        assertEquals(List.of(AmapWifi.macToLong(MAC)), sample.get("wifis"));
        assertTrue(server.received("file").contains("200 /collect-hot-grid/v1/110101/fence.blds"));
        assertTrue(CityGridDecoder.contains("110101", 116.397, (double) sample.get("lat")));

        codec.fromJson(new JSONObject("{\"suc\":0}"));
        assertEquals(sample, CollectionEndpoint.decodeRecord(codec.toBytes()));
        codec.fromJson(new JSONObject("{\"suc\":1}"));
        assertNull(codec.toBytes());
    }

    @Test
    public void storedSamplesAreUploadedAndReadBackByTheServer() throws Exception {
        proxy.start(new CollectConfig());
        settle(0);
        File stored = new File(app.getFilesDir(), "collection");
        await(() -> fix(31.230, 121.473) && stored.exists() ? true : null);
        idle(Duration.ofSeconds(61));

        List<Object> got = await(() -> server.received("collection").isEmpty() ? null : server.received("collection"));
        Map<?, ?> sample = (Map<?, ?>) got.get(0);
        assertEquals(121.473, (double) sample.get("lon"), 1e-6);
        assertEquals(List.of(AmapWifi.macToLong(MAC)), sample.get("wifis"));
        await(() -> stored.list().length == 0 ? true : null);
    }

    /** One fix 111 m north of the last one, a second on. */
    private boolean fix(double lat, double lon) throws Exception {
        Location fix = new Location("gps");
        fix.setLatitude(lat + 0.001 * fixes++);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setSpeed(1);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(SystemServices.getLocationManager()).simulateLocation(fix);
        idle(Duration.ofSeconds(1));
        return true;
    }

    /** Runs what every looper has due, after moving the clock on. */
    private void idle(Duration by) throws Exception {
        settle(by.toMillis());
        for (Looper l : ShadowLooper.getAllLoopers()) {
            try {
                shadowOf(l).idle();
            } catch (RuntimeException quit) {
                // a looper that has quit
            }
        }
        Thread.sleep(100);
    }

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

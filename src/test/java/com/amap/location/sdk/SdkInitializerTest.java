package com.amap.location.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.db.sqlite.DbManager;
import com.amap.location.handler.HandlerThreadManagerImpl;
import com.amap.location.nativeability.NativeAbilityImpl;
import com.amap.location.platform.PhonePlatformStatus;
import com.amap.location.sdk.adapter.GatewayNetwork;
import com.amap.location.sdk.api.AutoNaviLocationParam;
import com.amap.location.sdk.discern.DiscernManager;
import com.amap.location.sdk.phonestat.PhoneStatController;
import com.amap.location.signal.SignalManagerImpl;
import com.amap.location.signal.impl.bluetooth.SignalProviderImpl;
import com.amap.location.storage.LocationKeyValueStorerManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.cloud.IAmapCloudListener;
import com.amap.location.support.cloud.LocationCloudRequester;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.log.ILog;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.network.gateway.LocalHttpResponse;
import com.amap.location.support.uptunnel.IUpTunnel;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import testsupport.LoopbackNetwork;

/** SdkInitializer.init on a worker thread's looper with an app's log and network, as AutoNaviLocationService.init does. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitializerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private StubServer server;
    private HandlerThread thread;
    private Looper looper;

    @Before
    public void init() throws Exception {
        server = new StubServer();
        AmapCloudManager.getInstance().updateCloud(new JSONObject()); // no config left from an earlier test
        AutoNaviLocationParam param = new AutoNaviLocationParam();
        param.logImpl = new ILog() {
            public void i(String tag, String s) { log.add(tag + ":" + s); }
            public void s(String tag, String s, String o) { log.add(tag + ":" + s); }
            public void w(String tag, String s) { }
            public void e(String tag, String s) { }
            public void d(String tag, String s) { }
        };
        param.networkImpl = new LoopbackNetwork(server);
        thread = new HandlerThread("alocmain");
        thread.start();
        looper = thread.getLooper();
        new Handler(looper).post(() -> SdkInitializer.init(app, param, looper));
        shadowOf(looper).idle();
    }

    @After
    public void stop() {
        // The tunnel SdkInitializer registers outlives the test, but Robolectric drops its looper's
        // delayed messages after it: what the test reported is stored now, or its store, once
        // dropped, would never be armed again; and later test classes no longer report into it.
        for (Looper tunnel : ShadowLooper.getAllLoopers()) {
            if (tunnel.getThread().getName().equals("UpTunnelWorkThread")) {
                shadowOf(tunnel).idleFor(Duration.ofSeconds(30));
            }
        }
        UpTunnel.init((IUpTunnel) Proxy.newProxyInstance(IUpTunnel.class.getClassLoader(),
                new Class<?>[]{IUpTunnel.class}, (p, m, a) -> m.getReturnType() == long.class ? 0L : null));
        thread.quitSafely();
        server.close();
    }

    @Test
    public void everyServiceIsSetAndTheWorkLooperWrapsTheCallersLooper() {
        assertSame(app, AmapContext.getContext());
        assertTrue(AmapContext.getHandlerThreadManager() instanceof HandlerThreadManagerImpl);
        assertTrue(AmapContext.getPlatformStatus() instanceof PhonePlatformStatus);
        assertTrue(AmapContext.getNativeAbility() instanceof NativeAbilityImpl);
        assertTrue(AmapContext.getKeyValueStorerManager() instanceof LocationKeyValueStorerManager);
        assertTrue(AmapContext.getDbManager() instanceof DbManager);
        assertTrue(AmapContext.getSignalProvider() instanceof SignalProviderImpl);
        assertTrue(AmapContext.getSignalManager() instanceof SignalManagerImpl);
        assertTrue(AmapContext.getNetwork() instanceof GatewayNetwork);
        assertSame(looper, AmapContext.getWorkLooper().getAndroidLooperObject());
        List<Thread> ranOn = new CopyOnWriteArrayList<>();
        AmapContext.getHandlerThreadManager().createHandler(AmapContext.getWorkLooper(), null)
                .post(() -> ranOn.add(Thread.currentThread()));
        shadowOf(looper).idle();
        assertEquals(List.of(thread), ranOn);
        ALLog.i("app", "hello");
        assertTrue(log.contains("app:hello"));
    }

    /**
     * Runs the cloud requester as CloudRequesterHolder.startRequester does (but not left running for later
     * tests) until a listener of the section, added on the work looper, hears the update.
     */
    private void fetchCloud(String section) throws Exception {
        CountDownLatch updated = new CountDownLatch(1);
        AmapCloudManager.getInstance().addListener(new IAmapCloudListener(section) {
            public void onUpdated() { updated.countDown(); }
            public void onDisabled() { }
        }, AmapContext.getWorkLooper());
        LocationCloudRequester requester = new LocationCloudRequester(true, AmapContext.getWorkLooper());
        requester.start();
        shadowOf(looper).idleFor(Duration.ofMillis(2500));
        assertTrue(updated.await(10, TimeUnit.SECONDS));
        requester.stop();
    }

    @Test
    public void theCloudConfigFromTheServerReachesTheStoreAndAListener() throws Exception {
        fetchCloud("gateway");
        assertTrue(AmapCloudManager.getInstance().getCloud("gateway", new JSONObject()).getBoolean("limit"));
        assertEquals(600000, AmapCloudManager.getInstance().getCloud("p", 0L));
        Map<?, ?> query = (Map<?, ?>) server.received("cloud").get(0);
        assertTrue(((String) query.get("module")).startsWith("{\"opensdk\""));
    }

    @Test
    public void theGatewayRefusesARequestPastTheServersLimit() throws Exception {
        fetchCloud("gateway");
        HttpResponse[] responses = new HttpResponse[3];
        for (int i = 0; i < 3; i++) {
            HttpRequest request = new HttpRequest();
            request.url = LocationCloudRequester.URL_PRE;
            request.body = new byte[2];
            responses[i] = AmapContext.getNetwork().post(request);
        }
        // The first answer brings the limit (LIMIT-I 60 s); the second counts as the last pass.
        assertEquals(200, responses[1].statusCode);
        assertEquals(LocalHttpResponse.REASON_LIMIT_BY_INTERVAL, ((LocalHttpResponse) responses[2]).reason);
        assertEquals(3, server.received("cloud").size());
    }

    private static Location location(int diagnosisType) {
        Location location = new Location("gps", 1, 0);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        location.setDiagnosisType(diagnosisType);
        return location;
    }

    @Test
    public void locateFlagsAMockLocationAndPassesAPlainOneOnToTheDeviceStages() {
        // The library marks a fix from a mock provider with diagnosis type 1 (SystemGnssManager).
        VALocationResult mock = DiscernManager.getInstance().locate(location(1), null);
        assertEquals(1, mock.code);
        assertEquals(11, mock.discernType);
        // A plain fix passes the location stages; the first finding is then the own-package stage,
        // as this host is not the package that DiscernConfig names.
        VALocationResult plain = DiscernManager.getInstance().locate(location(0), null);
        assertEquals(13, plain.discernType);
        assertEquals("no self", plain.msg);
    }

    @Test
    public void aPhoneStatusChangeIsReportedThroughTheTunnel() {
        PhoneStatController controller = new PhoneStatController(looper);
        controller.start();
        shadowOf(looper).idle();
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(looper).idleFor(Duration.ofSeconds(1));
        assertTrue(log.stream().anyMatch(s -> s.startsWith("upwrap:110131@phone status:") && s.endsWith("action=1")));
        controller.stop();
        shadowOf(looper).idle();
    }
}

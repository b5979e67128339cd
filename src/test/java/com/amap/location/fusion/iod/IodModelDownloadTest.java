/*
 * Drives the indoor/outdoor model download through a StubServer behind a loopback network, with
 * the library's own handler threads, platform status, native ability and storage. The first run
 * must store the model's settings and the ETag "3". In the second run the request carries that
 * ETag, and the stored settings must stay as the test left them.
 */
package com.amap.location.fusion.iod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.location.device.ContextHolder;
import com.amap.location.handler.HandlerThreadManagerImpl;
import com.amap.location.nativeability.NativeAbilityImpl;
import com.amap.location.platform.PhonePlatformStatus;
import com.amap.location.storage.LocationKeyValueStorerManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.GlobalStorageSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;
import testsupport.LoopbackNetwork;

/**
 * The indoor/outdoor model download as IodDiscern2 starts it through ModelLoader.
 */
@RunWith(RobolectricTestRunner.class)
public class IodModelDownloadTest {

    /**
     * A new server for each test, closed in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        AmapContext.initHandlerThreadManager(new HandlerThreadManagerImpl());
        AmapContext.initPlatformStatus(new PhonePlatformStatus());
        AmapContext.initSecurity(new NativeAbilityImpl());
        AmapContext.initKeyValueStorerManager(new LocationKeyValueStorerManager());
        AmapContext.initNetwork(new LoopbackNetwork(server));
        // The empty ETag makes the first request go out without a tag, which shows as
        // "gnss_cn0_model " in the server's record.
        GlobalStorageSync.putString("model_eTag_gnss_cn0_model", "");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Starts IodDiscern2, which downloads the model, and waits until the model's ETag reads as expected. */
    private void startAndWait(int requests) throws InterruptedException {
        // Each call builds a new IodDiscern2 on the library's main looper, so each call sends one
        // more model request.
        new IodDiscern2(2000, false, false, "").init(AmapContext.getHandlerThreadManager().getMainAmapLooper());
        // Polls at most 250 rounds of about 20 ms, roughly 5 s, until the server has seen the
        // given number of model requests and the stored ETag reads "3".
        for (int i = 0; i < 250 && (server.received("model").size() < requests
                || !"3".equals(GlobalStorageSync.getString("model_eTag_gnss_cn0_model", ""))); i++) {
            // Idles Robolectric's main looper so that work posted to it runs between the checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Thread.sleep(200); // the consumer runs right after the ETag is stored, on the network's thread
    }

    @Test
    public void modelReachesTheConsumerAndNotModifiedKeepsIt() throws Exception {
        startAndWait(1);
        // The first download writes the model's settings text.
        assertEquals("27.10,8.40,28.60,7.90", GlobalStorageSync.getString("iod_model_settings", ""));

        // A marker value shows whether the second download rewrites the settings.
        GlobalStorageSync.putString("iod_model_settings", "stored");
        startAndWait(2);
        assertEquals("stored", GlobalStorageSync.getString("iod_model_settings", ""));
        // The first request carries no tag and the second carries the stored "3".
        assertEquals(List.of("gnss_cn0_model ", "gnss_cn0_model 3"), server.received("model"));
    }
}

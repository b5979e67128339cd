package com.amap.location.support.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.location.device.ContextHolder;
import com.amap.location.handler.HandlerThreadManagerImpl;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.storage.LocationKeyValueStorerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import testsupport.LoopbackNetwork;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ModelLoaderTest {

    private StubServer server;
    private final BlockingQueue<String> consumed = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        AmapContext.initHandlerThreadManager(new HandlerThreadManagerImpl());
        AmapContext.initKeyValueStorerManager(new LocationKeyValueStorerManager());
        AmapContext.initNetwork(new LoopbackNetwork(server));
        GlobalStorageSync.putString("model_eTag_gnss_cn0_model", "");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Downloads as IodDiscern2 does: the settings are stored only when the model changed. */
    private String download() throws InterruptedException {
        new ModelLoader(AmapContext.getHandlerThreadManager().getMainAmapLooper(), "gnss_cn0_model",
                "https://modeldata.example/model/get") {
            @Override
            public int getAreaModelId() {
                return 0;
            }

            @Override
            public int getAreaLevel() {
                return 3;
            }

            @Override
            public void parseContext(boolean isModified, long version, String setting) {
                if (isModified) {
                    GlobalStorageSync.putString("iod_model_settings", setting);
                }
                consumed.add(isModified + " " + version);
            }
        }.toDownLoad();
        shadowOf(Looper.getMainLooper()).idle();
        String got = consumed.poll(10, TimeUnit.SECONDS);
        assertNotNull(got);
        return got;
    }

    @Test
    public void modelReachesTheConsumerAndNotModifiedKeepsIt() throws Exception {
        assertEquals("true 3", download());
        assertEquals("27.10,8.40,28.60,7.90", GlobalStorageSync.getString("iod_model_settings", ""));

        GlobalStorageSync.putString("iod_model_settings", "stored");
        assertEquals("false 3", download());
        assertEquals("stored", GlobalStorageSync.getString("iod_model_settings", ""));
        assertEquals(List.of("gnss_cn0_model ", "gnss_cn0_model 3"), server.received("model"));
    }
}

/*
 * Tests AmapCloudManager, which takes a JSON object of sections, keeps it in the key-value storage
 * registered in AmapContext and notifies per-section listeners on the looper each was added with.
 * A section present in an update gives onUpdated; a listened-to section absent from a later update
 * gives onDisabled. A new instance reads back what an earlier one stored, and getCloud returns the
 * caller's default when a key is missing. Listener calls run on the "cloud" HandlerThread, so
 * tests call idle() on its looper before asserting.
 */
package com.amap.location.support.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;

import com.amap.location.device.ContextHolder;
import com.amap.location.handler.HandlerThreadManagerImpl;
import com.amap.location.handler.LooperWrapper;
import com.amap.location.storage.LocationKeyValueStorerManager;
import com.amap.location.support.AmapContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmapCloudManagerTest {

    private HandlerThread thread;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        // Registered so updateCloud can store sections and a new AmapCloudManager can read them
        // back.
        AmapContext.initKeyValueStorerManager(new LocationKeyValueStorerManager());
        AmapContext.initHandlerThreadManager(new HandlerThreadManagerImpl());
        thread = new HandlerThread("cloud");
        thread.start();
    }

    @After
    public void tearDown() {
        thread.quit();
    }

    /**
     * Each callback asserts it runs on the "cloud" thread and records its kind and key in heard.
     */
    private IAmapCloudListener listener(String key) {
        return new IAmapCloudListener(key) {
            @Override
            public void onUpdated() {
                assertSame(thread, Thread.currentThread());
                heard.add("updated " + getKey());
            }

            @Override
            public void onDisabled() {
                assertSame(thread, Thread.currentThread());
                heard.add("disabled " + getKey());
            }
        };
    }

    private void idle() {
        // Robolectric runs the background looper's queued messages and returns once they are done,
        // so heard is complete afterwards.
        shadowOf(thread.getLooper()).idle();
    }

    @Test
    public void anUpdateReachesTheListenersOfTheChangedSectionsOnTheirLooper() throws Exception {
        AmapCloudManager cloud = new AmapCloudManager();
        cloud.addListener(listener("c"), new LooperWrapper(thread.getLooper()));
        cloud.addListener(listener("gateway"), new LooperWrapper(thread.getLooper()));
        cloud.updateCloud(new JSONObject("{\"c\":{\"cs\":0},\"gateway\":{\"on\":1}}"));
        idle();
        assertEquals(List.of("updated c", "updated gateway"), heard);
        assertEquals(0, cloud.getCloud("c", new JSONObject()).getInt("cs"));

        heard.clear();
        // c changes, gateway is absent and p has no listener: c is updated, gateway is disabled
        // and p produces no call.
        cloud.updateCloud(new JSONObject("{\"c\":{\"cs\":1},\"p\":300000}"));
        idle();
        assertEquals(List.of("updated c", "disabled gateway"), heard);
    }

    @Test
    public void aNewInstanceReadsWhatWasStoredAndTellsANewListener() throws Exception {
        // The instance that stores the update is discarded at once; only storage links it to the
        // next one.
        new AmapCloudManager().updateCloud(new JSONObject("{\"age\":{\"a\":2},\"p\":600000}"));
        AmapCloudManager restarted = new AmapCloudManager();
        assertEquals(600000L, restarted.getCloud("p", 0L));
        assertEquals(2, restarted.getCloud("age", new JSONObject()).getInt("a"));
        // The section already exists when the listener is added, so adding it alone queues an
        // onUpdated for it.
        restarted.addListener(listener("age"), new LooperWrapper(thread.getLooper()));
        idle();
        assertEquals(List.of("updated age"), heard);
    }

    @Test
    public void aMissingSectionGivesTheDefault() throws Exception {
        AmapCloudManager cloud = new AmapCloudManager();
        cloud.updateCloud(new JSONObject("{\"n\":3}"));
        JSONObject def = new JSONObject();
        // assertSame: the default object itself comes back when the section is missing.
        assertSame(def, cloud.getCloud("c", def));
        assertEquals(7, cloud.getCloud("m", 7));
        assertEquals("d", cloud.getCloud("s", "d"));
        assertEquals(true, cloud.getCloud("b", true));
        // A key that is present wins over the default: 3, not 7.
        assertEquals(3, cloud.getCloud("n", 7));
    }
}

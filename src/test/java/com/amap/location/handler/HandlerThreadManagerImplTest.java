/*
 * Tests HandlerThreadManagerImpl on a real handler thread that is started before each test and
 * quit after it. The thread's ready callback hands over the prepared AmapLooper, and the tests
 * drive the underlying Android Looper through Robolectric's shadow so that queued work runs only
 * when they call idle. The tests cover posting onto the wrapped looper's thread, listener delivery
 * of immediate and delayed messages, refusal of all sends after the wrapper quits, and the
 * fallback to the main looper for an AmapLooper that is not a wrapper.
 */
package com.amap.location.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.handler.AmapLooper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HandlerThreadManagerImplTest {

    private final HandlerThreadManagerImpl manager = new HandlerThreadManagerImpl();
    private AmapHandlerThread thread;
    /**
     * Written on the handler thread by the ready callback and read on the test thread only after
     * the latch is released, which orders the write before the read.
     */
    private AmapLooper prepared;

    @Before
    public void startThread() throws Exception {
        CountDownLatch ready = new CountDownLatch(1);
        thread = manager.createHandlerThread("work", 0, looper -> {
            prepared = looper;
            ready.countDown();
        });
        thread.start();
        // Fails the set-up if the thread has not prepared its looper within 5 s, so no test runs
        // with a null looper.
        assertTrue(ready.await(5, TimeUnit.SECONDS));
    }

    @After
    public void stopThread() {
        // Quitting after each test keeps one handler thread from outliving its test.
        thread.quitThread();
    }

    private Looper looper() {
        // The cast holds only because a wrapper's object is an Android Looper; the foreign looper
        // in the last test returns null.
        return (Looper) prepared.getAndroidLooperObject();
    }

    @Test
    public void postedWorkRunsOnTheThreadOfTheWrappedLooper() {
        assertSame(prepared, thread.getAmapLooper());
        AmapHandler handler = manager.createHandler(prepared, null);
        List<Thread> ranOn = new ArrayList<>();
        assertTrue(handler.post(() -> ranOn.add(Thread.currentThread())));
        // The post only queues the work; idle() runs everything already due on that looper before
        // the checks.
        shadowOf(looper()).idle();
        assertEquals(1, ranOn.size());
        assertSame(looper().getThread(), ranOn.get(0));
    }

    @Test
    public void messagesReachTheListenerAndDelayedOnesWaitForTheirDelay() {
        List<String> got = new ArrayList<>();
        AmapHandler handler = manager.createHandler(prepared,
                (what, arg1, arg2, obj) -> got.add(what + ":" + arg1 + ":" + arg2 + ":" + obj));
        assertTrue(handler.sendMessage(1, 2, 3, "x"));
        assertTrue(handler.sendMessageDelayed(4, 5, 6, "y", 1000));
        // A plain idle runs only the immediate message; the delayed one stays queued, as
        // hasMessages(4) confirms.
        shadowOf(looper()).idle();
        assertEquals(List.of("1:2:3:x"), got);
        assertTrue(handler.hasMessages(4));
        // Advancing the looper's clock by the full 1000 ms delay releases message 4.
        shadowOf(looper()).idleFor(Duration.ofMillis(1000));
        assertEquals(List.of("1:2:3:x", "4:5:6:y"), got);
        assertFalse(handler.hasMessages(4));
    }

    @Test
    public void nothingIsSentOrRunAfterTheWrapperQuits() {
        List<Integer> got = new ArrayList<>();
        AmapHandler handler = manager.createHandler(prepared, (what, arg1, arg2, obj) -> got.add(what));
        // The looper is quit directly rather than through the thread; the handler must notice this
        // on its own.
        prepared.quit();
        assertTrue(prepared.isQuit());
        // Each kind of send returns false after the quit, and none of them runs.
        assertFalse(handler.sendMessage(1));
        assertFalse(handler.post(() -> got.add(-1)));
        assertFalse(handler.sendEmptyMessageDelayed(2, 10));
        assertTrue(got.isEmpty());
    }

    @Test
    public void aLooperThatIsNotAWrapperRunsItsWorkOnTheMainLooper() {
        // An AmapLooper whose Android object is null, so the manager cannot use it as a wrapper.
        AmapLooper foreign = new AmapLooper() {
            public void quit() { }
            public void quitSafely() { }
            public boolean isQuit() { return false; }
            public Object getAndroidLooperObject() { return null; }
        };
        List<Thread> ranOn = new ArrayList<>();
        manager.createHandler(foreign, null).post(() -> ranOn.add(Thread.currentThread()));
        // The posted work is picked up by the main looper, not by the work thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ranOn.get(0));
        // An argument that is not a looper yields no handler.
        assertNull(manager.createHandlerBySystemLooper("not a looper", null));
    }
}

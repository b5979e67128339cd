/*
 * Before each test, sets up the process-wide AmapContext for the signal layer: Robolectric's
 * application with location, phone, Wi-Fi and Bluetooth permissions granted, a handler-thread
 * manager, the platform status, that manager's main looper as the work looper, and then the signal
 * provider and signal manager. Subclasses reach the manager through signals() and use settle() to
 * let asynchronous signal work finish before they assert. The context and thread manager are
 * registered first, and the work looper is taken from the same manager that was registered, so
 * every later init sees them in place.
 */
package com.amap.location.signal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.amap.location.handler.HandlerThreadManagerImpl;
import com.amap.location.platform.PhonePlatformStatus;
import com.amap.location.signal.impl.bluetooth.SignalProviderImpl;
import com.amap.location.signal.impl.helper.ThreadHelper;
import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.ISignalManager;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The signal layer's start as SdkInitializer makes it, with Robolectric's application as the
 * device and the main looper as the work looper.
 */
public abstract class SignalTestBase {

    protected Application app;
    protected AmapLooper looper;

    @Before
    public void startSignals() {
        app = RuntimeEnvironment.getApplication();
        // Granted on the shadow application, so any permission check the signal code makes against
        // the application sees these as held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        AmapContext.initContext(app);
        HandlerThreadManagerImpl threads = new HandlerThreadManagerImpl();
        AmapContext.initHandlerThreadManager(threads);
        AmapContext.initPlatformStatus(new PhonePlatformStatus());
        // The looper kept for tests is the one AmapContext uses as its work looper, so listeners
        // that tests register on it are called from the same looper the signal code posts to.
        looper = threads.getMainAmapLooper();
        AmapContext.initWorkLooper(looper);
        AmapContext.initSignalProvider(new SignalProviderImpl());
        AmapContext.initSignalManager(new SignalManagerImpl());
    }

    protected ISignalManager signals() {
        return AmapContext.getSignalManager();
    }

    /** Waits for the "SignalAync" executor, then runs what the looper has due after ms. */
    protected void settle(long ms) throws InterruptedException {
        // The latch is counted down by a task run on ThreadHelper's executor, so the wait ends
        // only once that executor has reached this task; the 5 s limit fails the test instead of
        // hanging it.
        CountDownLatch done = new CountDownLatch(1);
        ThreadHelper.getExecutor().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Advances Robolectric's main looper by ms, running what the executor posted there plus
        // anything delayed up to that point; settle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

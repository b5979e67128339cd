package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.location.support.uptunnel.IUpTunnel;
import com.amap.location.support.uptunnel.UpTunnel;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.time.Duration;

/** For the @After of a test class whose set-up registers the process-wide up-tunnel (SdkInitializer.init). */
public final class Tunnel {

    private Tunnel() {
    }

    /**
     * The tunnel outlives the test, but Robolectric drops its looper's delayed messages after it:
     * what the test reported is stored now, or its store, once dropped, would never be armed again;
     * and later test classes no longer report into it.
     */
    public static void release() {
        for (Looper tunnel : ShadowLooper.getAllLoopers()) {
            if (tunnel.getThread().getName().equals("UpTunnelWorkThread")) {
                // Runs the messages due within the next 30 s of the tunnel's clock while they are
                // still queued.
                shadowOf(tunnel).idleFor(Duration.ofSeconds(30));
            }
        }
        // Every call answers 0L for a long return and null otherwise. This holds only while
        // IUpTunnel has no method returning another primitive, which would throw
        // NullPointerException on the null.
        UpTunnel.init((IUpTunnel) Proxy.newProxyInstance(IUpTunnel.class.getClassLoader(),
                new Class<?>[]{IUpTunnel.class}, (p, m, a) -> m.getReturnType() == long.class ? 0L : null));
    }
}

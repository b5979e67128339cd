package com.amap.location.gnss;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.location.device.ContextHolder;
import com.amap.location.handler.HandlerThreadManagerImpl;
import com.amap.location.platform.PhonePlatformStatus;
import com.amap.location.storage.LocationKeyValueStorerManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.sensor.AmapSensor;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.nl.INetworkLocator;
import com.amap.location.support.rtk.EphemerisManager;
import com.amap.location.support.security.INativeAbility;
import com.amap.location.support.signal.ISignalManager;
import com.amap.location.support.signal.gnss.IGnssManager;
import com.amap.location.support.signal.sensor.ISensorManager;
import com.amap.location.support.uptunnel.IUpTunnel;
import com.amap.location.support.uptunnel.UpTunnel;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import stubserver.StubServer;
import testsupport.LoopbackNetwork;

/**
 * What the app and the device hand in for the GNSS tests: the library's own handler threads,
 * platform status and storage, the stand-in server through the loopback network, and recording
 * doubles of the device GNSS, the network locator, the native algorithms and the tunnel.
 */
final class GnssTestEnv {
    /** Every listener the code registered with the device GNSS or the network locator, by type. */
    static final Map<Class<?>, Object> listeners = new ConcurrentHashMap<>();
    /** Blocks handed to UpTunnel.reportBlockData: {type, data}. */
    static final List<Object[]> blocks = new CopyOnWriteArrayList<>();
    /** Native calls as the code made them: {name, args}. */
    static final List<Object[]> nativeCalls = new CopyOnWriteArrayList<>();
    /**
     * Closed and replaced by each start.
     */
    static StubServer server;
    static AmapLooper mainLooper;

    private GnssTestEnv() {
    }

    /** Sets up the host with the given cloud config; the native RTK layer answers as ready. */
    static void start(String cloud) throws Exception {
        AmapContext.initHandlerThreadManager(new HandlerThreadManagerImpl());
        AmapContext.initPlatformStatus(new PhonePlatformStatus());
        AmapContext.initContext(RuntimeEnvironment.getApplication());
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        AmapContext.initKeyValueStorerManager(new LocationKeyValueStorerManager());
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        AmapContext.initWorkPath(dir, dir);
        mainLooper = AmapContext.getHandlerThreadManager().getMainAmapLooper();
        AmapContext.initWorkLooper(mainLooper);
        // A fixed system version and area code, so every run sees the same host values.
        HeaderConfig.setSystemVersionInt(35);
        HeaderConfig.setAdCode("110000");
        IGnssManager gnss = proxy(IGnssManager.class, (p, m, a) -> keep(m.getName(), a));
        // Only sensor type 15 exists on this device double; getDefaultSensor answers null for
        // every other type.
        ISensorManager sensors = proxy(ISensorManager.class, (p, m, a) -> m.getName().equals("getDefaultSensor")
                ? (a[0].equals(15) ? new AmapSensor() : null) : keep(m.getName(), a));
        // The signal manager hands out the two doubles; any other getter answers null.
        AmapContext.initSignalManager(proxy(ISignalManager.class, (p, m, a) -> m.getName().equals("getGnss") ? gnss
                : m.getName().equals("getSensor") ? sensors : null));
        AmapContext.initNetworkLocator(proxy(INetworkLocator.class, (p, m, a) -> keep(m.getName(), a)));
        AmapContext.initSecurity(proxy(INativeAbility.class, GnssTestEnv::answerNative));
        // Only block reports are recorded. Other tunnel calls are accepted and dropped.
        UpTunnel.init(proxy(IUpTunnel.class, (p, m, a) -> {
            if (m.getName().equals("reportBlockData")) {
                blocks.add(new Object[]{a[0], a[1]});
            }
            return null;
        }));
        // Each test gets its own server and records, and an ephemeris manager built on this test's
        // work looper and files folder (the singleton otherwise keeps an earlier test's).
        if (server != null) {
            server.close();
        }
        server = new StubServer();
        AmapContext.initNetwork(new LoopbackNetwork(server));
        blocks.clear();
        listeners.clear();
        nativeCalls.clear();
        // The field is private, so it is cleared by reflection; the next use builds the manager
        // again.
        Field ephemeris = EphemerisManager.class.getDeclaredField("mInstance");
        ephemeris.setAccessible(true);
        ephemeris.set(null, null);
        // The cloud config comes last, once the doubles and the server are in place, so whatever
        // it starts reaches them.
        AmapCloudManager.getInstance().updateCloud(new JSONObject(cloud));
    }

    private static Object keep(String method, Object[] args) {
        // Calls with no listener argument are not recorded.
        if (args == null || args.length == 0 || args[0] == null) {
            return null;
        }
        // The key is the listener's superclass, or its first interface when it extends Object
        // directly, so lambdas and anonymous listeners are filed under the type the tests ask for.
        Class<?> type = args[0].getClass().getSuperclass() == Object.class
                ? args[0].getClass().getInterfaces()[0] : args[0].getClass().getSuperclass();
        // Register and request calls store the listener. Every other call removes it, and only if
        // that same object is stored.
        if (method.startsWith("register") || method.startsWith("request")) {
            listeners.put(type, args[0]);
        } else {
            listeners.remove(type, args[0]);
        }
        return null;
    }

    /**
     * Stands where a device's native library would be (the NativeCore stand-in answers "not
     * available", so the manager would never dispatch): RTK init and ephemeris setup succeed; the solve takes the reference point it is given as its
     * position, with a 12 m radius, and reports status (1, 1).
     */
    private static Object answerNative(Object proxy, java.lang.reflect.Method m, Object[] a) {
        nativeCalls.add(new Object[]{m.getName(), a});
        switch (m.getName()) {
            case "rtkNativeInit":
            case "setupRTKnav":
                return 1;
            case "rtknchip":
                // Arguments by position: a[2] reference, a[3] solution, a[4] status, a[6] the
                // solution whose radius is set.
                double[] ref = (double[]) a[2];
                double[] sol = (double[]) a[3];
                int[] status = (int[]) a[4];
                // The two reference values go to solution slots 4 and 5 in swapped order.
                sol[4] = ref[1];
                sol[5] = ref[0];
                status[0] = 1;
                status[1] = 1;
                ((com.amap.location.support.security.gnssrtk.RtkSolM) a[6]).radius = 12;
                return 1;
            default:
                // Other native calls answer null, which the proxy turns into true or zero for
                // primitive returns.
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T listener(Class<T> type) {
        // Null when nothing of that type is registered.
        return (T) listeners.get(type);
    }

    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            Object r = handler.invoke(p, m, a);
            Class<?> rt = m.getReturnType();
            // Null stays for object and void returns. A primitive return cannot be null, so it
            // gets a default.
            if (r != null || !rt.isPrimitive() || rt == void.class) {
                return r;
            }
            // A missing boolean answer becomes true, not false; the number types get a zero of
            // their own type.
            return rt == boolean.class ? Boolean.TRUE : rt == long.class ? (Object) 0L : rt == double.class ? (Object) 0d
                    : rt == float.class ? (Object) 0f : (Object) 0;
        }));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline 10 s from now. The condition is checked before each looper run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks due on the main looper; the sleep gives background threads time to
            // post theirs.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A GNSS fix at the given place, stamped now. */
    static AmapLocation fix(double lat, double lon) {
        AmapLocation fix = new AmapLocation("gps", 1, 0);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setLocationUtcTime(System.currentTimeMillis());
        return fix;
    }

    /** GPS L1 measurements with decoded time of week, one per svid. */
    static List<AmapGnssMeasurement> measurements(double cn0, double agc, int... svids) {
        List<AmapGnssMeasurement> list = new ArrayList<>();
        for (int svid : svids) {
            AmapGnssMeasurement m = new AmapGnssMeasurement();
            m.svid = svid;
            m.constellationType = 1;
            // Code lock (1) and time of week decoded (8), as Android's GnssMeasurement states
            // define them.
            m.state = 8 | 1;
            m.cn0DbHz = cn0;
            m.automaticGainControlLevelDb = agc;
            m.timeOffsetNanos = 0;
            // Travel time is 70 ms plus 1 ms per svid, for example 82 ms for svid 12, about 24,600
            // km at light speed. The distinct values keep the pseudoranges apart.
            m.receivedSvTimeNanos = 345600_000_000_000L - 70_000_000L - svid * 1_000_000L;
            m.receivedSvTimeUncertaintyNanos = 20;
            m.pseudorangeRateUncertaintyMetersPerSecond = 0.5;
            list.add(m);
        }
        return list;
    }

    static AmapGnssClock clock() {
        AmapGnssClock clock = new AmapGnssClock();
        // 345600 s, the instant the measurements count back from. With zero biases, GPS time
        // equals timeNanos.
        clock.timeNanos = 345600_000_000_000L;
        clock.fullBiasNanos = 0;
        clock.biasNanos = 0;
        clock.hardwareClockDiscontinuityCount = 0;
        // Sets the flags 1 through 256, bits 0 to 8, at once.
        clock.setFlag(1 | 2 | 4 | 8 | 16 | 32 | 64 | 128 | 256);
        return clock;
    }

    /** The data of the last block of this type, as text. */
    static String text(int type) {
        String last = null;
        for (Object[] b : blocks) {
            // Later blocks overwrite earlier ones, so the last one wins; null if there is none.
            if ((Integer) b[0] == type) {
                last = new String((byte[]) b[1]);
            }
        }
        return last;
    }

    /** The data of every block of this type, unpacked (Base64, gzip) into a FlatBuffers root. */
    static List<Flat> blocks(int type) throws Exception {
        List<Flat> out = new ArrayList<>();
        for (Object[] b : blocks) {
            if ((Integer) b[0] == type) {
                // Block data is unwrapped Base64 over gzip, and both layers are undone before
                // reading.
                byte[] zipped = android.util.Base64.decode((byte[]) b[1], android.util.Base64.NO_WRAP);
                byte[] raw = new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes();
                // FlatBuffers data is little-endian; the first int is the offset of the root
                // table.
                ByteBuffer bb = ByteBuffer.wrap(raw).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                out.add(new Flat(bb.getInt(0), bb));
            }
        }
        return out;
    }

    /** Reads a FlatBuffers table by slot number, as the schema in gnss/table writes it. */
    static final class Flat extends com.google.flatbuffers.Table {
        Flat(int pos, ByteBuffer buffer) {
            bb_pos = pos;
            bb = buffer;
            // A table starts with a signed offset back to its vtable, and the vtable's first short
            // is its size.
            vtable_start = pos - buffer.getInt(pos);
            vtable_size = buffer.getShort(vtable_start);
        }

        int getInt(int slot) {
            // Slot n is at vtable offset 4 + 2n (slot 2 at 8), after the vtable and table size
            // shorts. An offset of 0 means the field is absent and reads as 0.
            int o = __offset(4 + 2 * slot);
            return o == 0 ? 0 : bb.getInt(bb_pos + o);
        }

        int getShort(int slot) {
            int o = __offset(4 + 2 * slot);
            return o == 0 ? 0 : bb.getShort(bb_pos + o);
        }

        boolean has(int slot) {
            return __offset(4 + 2 * slot) != 0;
        }

        int length(int slot) {
            int o = __offset(4 + 2 * slot);
            return o == 0 ? 0 : __vector_len(o);
        }

        Flat element(int slot, int i) {
            // Vector elements are 4-byte offsets to tables, followed by __indirect.
            return new Flat(__indirect(__vector(__offset(4 + 2 * slot)) + 4 * i), bb);
        }
    }
}

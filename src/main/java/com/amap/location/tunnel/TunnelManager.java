/*
 * Keeps one shared TunnelWorker behind static methods guarded by a read-write lock. init creates
 * the worker under the write lock, and only the first call does so. The pause, resume, release,
 * send and command methods take the read lock so they can run at the same time. Each of them does
 * nothing while no worker exists, so calls made before init are dropped without notice. Payloads
 * are checked before the lock is taken, and null, empty or oversized ones are dropped.
 */
package com.amap.location.tunnel;

import com.amap.location.tunnel.command.Command;
import com.amap.location.tunnel.command.CommandParser;
import com.amap.location.tunnel2.TunnelWorker;
import com.amap.location.support.log.ALLog;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

/**
 * Tunnel manager, for sending data.
 */
public class TunnelManager {
    public static boolean enabled = true;

    public static boolean debugMode = false;

    /**
     * The write lock keeps worker creation apart from every other call, while the read lock lets
     * the sending methods share access to the worker.
     */
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private static TunnelWorker tunnel = null;

    /**
     * Initialize the tunnel.
     */
    public static void init(TunnelSlots slots) {
        try {
            lock.writeLock().lock();

            // A later init with other slots keeps the first worker and ignores the new slots.
            if (tunnel == null) {
                tunnel = new TunnelWorker(slots);
            }

        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Lets a repeated pause or resume return at once without reaching the worker.
     */
    private static boolean paused = false;

    public static void pause() {
        if (paused) {
            return;
        }

        try {
            lock.readLock().lock();

            if (tunnel != null) {
                tunnel.pause();
            }
        } finally {
            lock.readLock().unlock();
        }
        // Set even when no worker exists yet, so the next resume is not skipped and calls the
        // worker if one has been created by then.
        paused = true;
        ALLog.i("UpTunnel", "upTunnel false");
    }

    public static void resume() {
        if (!paused) {
            return;
        }

        try {
            lock.readLock().lock();

            if (tunnel != null) {
                tunnel.resume();
            }
        } finally {
            lock.readLock().unlock();
        }
        paused = false;
        ALLog.i("UpTunnel", "upTunnel resume");
    }

    /**
     * Passes only the type to the worker's sendValue, with no payload.
     */
    public static void release(int tunnelType) {
        try {
            lock.readLock().lock();

            if (tunnel != null) {
                tunnel.sendValue(tunnelType);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Send bytes of data to the tunnel; empty or too large data is ignored.
     */
    public static void send(int tunnelType, byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }

        // Payloads of 400000 bytes or more are dropped, so 399999 bytes passes and 400000 does
        // not.
        if (data.length >= 400000) {
            return;
        }

        try {
            lock.readLock().lock();

            if (tunnel != null) {
                tunnel.sendBytes(tunnelType, data);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /*
     * Send binary data to the tunnel; empty or too large data is ignored.
     */
    public static void sendBytes(int tunnelType, byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }

        if (data.length >= 400000) {
            return;
        }
        try {
            lock.readLock().lock();

            if (tunnel != null) {
                tunnel.sendBinary(tunnelType, data);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void sendString(int tunnelType, String data) {
        if (data == null || data.length() == 0) {
            return;
        }

        // Size is estimated at two bytes per char, so 199999 chars (399998) passes and 200000
        // chars (400000) is dropped.
        if (data.length() * 2 >= 400000) {
            return;
        }
        try {
            lock.readLock().lock();

            if (tunnel != null) {
                tunnel.sendText(tunnelType, data);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Parse a command from JSON and pass it to the tunnel.
     */
    public static void handleCommand(JSONObject cmdJson) {
        if (cmdJson == null || cmdJson.length() == 0) {
            return;
        }

        try {
            lock.readLock().lock();

            // A command is parsed only once a worker exists, so commands sent before init are
            // never parsed.
            if (tunnel != null) {
                Command command = CommandParser.parse(cmdJson);
                if (command != null) {
                    tunnel.sendCommand(command);
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or from the worker is logged and not rethrown to the
            // caller.
            ALLog.e("UpTunnel", e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns -1 before init, otherwise the worker's counter for the type; the write lock makes it
     * wait until no send holds the read lock.
     */
    public static long getLatency(int type) {
        try {
            lock.writeLock().lock();

            if (tunnel == null) {
                return -1;
            }

            return tunnel.getCounter(type);
        } finally {
            lock.writeLock().unlock();
        }
    }
}

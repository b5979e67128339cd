/*
 * Runs the tunnel on its own handler thread and lets callers on any thread feed it through message
 * codes. The constructor starts the thread. Once its looper is ready, it builds the TunnelState
 * and TunnelDispatcher, registers a phone-status listener and replays messages queued before then.
 * The send methods post code 10 with a sink selector in arg1, which MessageHandler passes to
 * TunnelDispatcher.dispatch on the work thread; status changes post 11, commands 12, pause 14 and
 * resume 15. A paused flag on the caller side drops sends and commands before they are posted.
 */
package com.amap.location.tunnel2;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.handler.OnLooperPrepared;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.status.PhoneStatListener;
import com.amap.location.tunnel.TunnelSlots;
import com.amap.location.tunnel.command.Command;

import java.util.ArrayList;

import org.json.JSONObject;

public class TunnelWorker {

    /**
     * Serves only as the monitor guarding pendingMessages and the switch from queueing to posting.
     */
    private final Object lock = new byte[0];
    private TunnelState state;
    private AmapLooper looper;
    /**
     * Null until setup finishes; volatile so the unlocked first check in sendMessage sees the
     * handler published at the end of setup.
     */
    private volatile AmapHandler handler;
    private AmapHandlerThread workThread;
    private TunnelDispatcher dispatcher;
    /**
     * Holds messages sent before the handler exists, in call order; it is cleared after the
     * replay.
     */
    private ArrayList<Message2> pendingMessages = new ArrayList<>();
    /**
     * Read only by the caller-side send methods; pause and resume messages are always posted.
     */
    private boolean paused = false;

    private PhoneStatListener phoneStatListener = new PhoneStatListener() {
        @Override
        public long getAction() {
            // Only action 4 is acted on; each such change posts code 11, which pushes the current
            // status to every sink.
            return 4L;
        }

        @Override
        public void onChange(long action, JSONObject jsonObject) {
            if (action != getAction()) {
                return;
            }
            handler.sendMessage(11);
        }
    };

    /**
     * A null tunnelSlots returns before any thread is created, so state stays null and getCounter
     * returns -1.
     */
    public TunnelWorker(final TunnelSlots tunnelSlots) {
        if (tunnelSlots == null) {
            return;
        }

        workThread = AmapContext.getHandlerThreadManager().createHandlerThread("UpTunnelWorkThread", 0, new OnLooperPrepared() {
            @Override
            public void onAmapLooperPrepared(AmapLooper looper) {
                // Setup and replay of the queue happen under the lock, and the handler is set only
                // after the replay, so a concurrent sendMessage either lands in the list before the
                // replay or sees the new handler and posts behind it. Queued messages keep their
                // original order.
                synchronized (lock) {
                    state = new TunnelState();
                    TunnelWorker.this.looper = looper;
                    AmapHandler workHandler = AmapContext.getHandlerThreadManager().createHandler(TunnelWorker.this.looper, new MessageHandler());
                    dispatcher = new TunnelDispatcher();
                    dispatcher.start(state, tunnelSlots, TunnelWorker.this.looper);
                    registerPhoneStatListener();

                    // The replay posts through the local workHandler because the handler field
                    // stays null until the loop is done.
                    for (Message2 message : pendingMessages) {
                        workHandler.sendMessage(message.what,
                                message.arg1,
                                message.arg2, message.obj);
                    }
                    pendingMessages.clear();
                    handler = workHandler;
                }
            }
        });
        workThread.start();
    }

    private void registerPhoneStatListener() {
        AmapContext.getSignalManager().getPhoneStat().addStatusListener(phoneStatListener, looper);
    }

    // Messages sent before the work looper is ready are queued and replayed once it starts
    private void sendMessage(int what, int arg1, int arg2, Object obj) {
        // Fast path without the lock once the handler is published; the second check under the
        // lock catches a handler set between the first check and taking the lock.
        if (handler != null) {
            handler.sendMessage(what, arg1, arg2, obj);
            return;
        }
        synchronized (lock) {
            if (handler != null) {
                handler.sendMessage(what, arg1, arg2, obj);
                return;
            }
            Message2 message2 = new Message2(what, arg1, arg2, obj);
            pendingMessages.add(message2);
        }
    }

    public void pause() {
        // The flag changes at once on the caller thread, but the sinks pause only when code 14 is
        // handled, so sends already posted still reach them.
        paused = true;
        sendMessage(14, 0, 0, null);
    }

    public void resume() {
        paused = false;
        sendMessage(15, 0, 0, null);
    }

    /**
     * Every send posts code 10 with the sink selector in arg1 and the caller's tunnelType in arg2,
     * which dispatch forwards as the first send argument.
     */
    public void sendValue(int tunnelType) {
        if (paused) {
            return;
        }
        sendMessage(10, 1, tunnelType, null);
    }

    public void sendBytes(int tunnelType, byte[] data) {
        if (paused) {
            return;
        }
        sendMessage(10, 2, tunnelType, data);
    }

    public void sendBinary(int tunnelType, byte[] data) {
        if (paused) {
            return;
        }
        // Selector 5 routes to the sink built from the cache slot, not the one built from the
        // pending slot.
        sendMessage(10, 5, tunnelType, data);
    }

    public void sendText(int tunnelType, String text) {
        if (paused) {
            return;
        }
        sendMessage(10, 4, tunnelType, text);
    }

    public void sendCommand(Command command) {
        if (paused) {
            return;
        }
        if (command == null) {
            return;
        }
        // Null commands are dropped here; the -1 arguments are not read for code 12.
        sendMessage(12, -1, -1, command);
    }

    /**
     * Returns -1 until the work thread has created state; state is written on that thread and read
     * here without the lock.
     */
    public long getCounter(int action) {
        if (state != null) {
            return state.getCount(action);
        }
        return -1L;
    }

    private class MessageHandler implements OnHandleMessage {

        /**
         * Set once code 13 is handled; every later message, including any already queued, is then
         * ignored.
         */
        private boolean stopped;

        @Override
        public void handleMessage(final int what, final int arg1, final int arg2, final Object obj) {
            if (stopped) {
                return;
            }
            if (what == 10) {
                dispatcher.dispatch(what, arg1, arg2, obj);
            } else if (what == 11) {
                dispatcher.dispatchStatus();
            } else if (what == 12) {
                final Command command = (Command) obj;
                dispatcher.handleCommand(command);
            } else if (what == 13) {
                stopped = true;
                // Clears queued messages and callbacks so nothing posted earlier runs after the
                // sinks close.
                handler.removeCallbacksAndMessages(null);
                dispatcher.close();
                AmapContext.getSignalManager().getPhoneStat().removeStatusListener(phoneStatListener);

                // Quitting is posted rather than done inline, so it runs after this message
                // returns; any Throwable from quit is only logged.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handler.getLooper().quit();
                        } catch (Throwable e) {
                            ALLog.d(e);
                        }
                    }
                });
            } else if (what == 14) {
                // Pausing also detaches the status listener, so no code 11 is posted while paused;
                // code 15 attaches it again on the same looper.
                AmapContext.getSignalManager().getPhoneStat().removeStatusListener(phoneStatListener);
                dispatcher.pause();
            } else if (what == 15) {
                AmapContext.getSignalManager().getPhoneStat().addStatusListener(phoneStatListener, looper);
                dispatcher.resume();
            }
        }
    }

    /**
     * Holds one deferred sendMessage call, which is replayed field for field.
     */
    private static class Message2 {
        public int what;
        public int arg1;
        public int arg2;
        public Object obj;

        public Message2(int what, int arg1, int arg2, Object obj) {
            this.what = what;
            this.arg1 = arg1;
            this.arg2 = arg2;
            this.obj = obj;
        }
    }

}

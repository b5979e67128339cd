/*
 * Collects weighted items on one looper thread and hands them to a listener in batches. A batch
 * goes out when the summed weight reaches the listener's limit or when the listener's delay runs
 * out. start binds the listener and creates a handler on the given looper. add and flush run
 * directly when called on that looper and otherwise post a message to it, so the item list,
 * pending weight and scheduled flag are touched only on that thread. The read-write lock guards
 * the handler reference; stop clears it under the write lock, flushes what remains and calls
 * onStop.
 */
package com.amap.location.g.upload;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BatchQueue<Item extends BatchQueue.Batchable> {

    /**
     * Lifecycle: 0 before start, 1 running, 2 stopped; start acts only in state 0 and stop only in
     * state 1, so a stopped queue cannot be started again.
     */
    private int state = 0;

    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private AmapHandler handler;

    /**
     * True while a delayed FLUSH_DATA is pending, so a run of adds posts only one timer; each
     * flushBatch resets it.
     */
    private boolean flushScheduled;
    private BatchListener<Item> listener;
    /**
     * Sum of the weights of the items now in the list, compared against the listener's limit.
     */
    private long pendingWeight;
    private ArrayList<Item> items = new ArrayList<>();

    public void start(BatchListener<Item> listener, AmapLooper looper) {
        if (listener == null || looper == null) {
            throw new RuntimeException("business 和 looper 都不能为 null");
        }
        try {
            lock.writeLock().lock();
            if (state == 0) {
                this.listener = listener;
                this.handler = AmapContext.getHandlerThreadManager().createHandler(looper, new OnHandleMessage() {
                    @Override
                    public void handleMessage(int what, int arg1, int arg2, Object object) {
                        try {
                            dispatchMessage(what, arg1, arg2, object);
                        } catch (Exception e) {
                            return;
                        }
                    }
                });
                // On the looper's own thread onStart runs at once; from any other thread it is
                // posted so that it runs on the looper.
                if (AmapContext.getHandlerThreadManager().getMyLooperObject() == looper.getAndroidLooperObject()) {
                    this.listener.onStart();
                } else {
                    handler.sendMessage(Message.BUSINESS_START);
                }
                state = 1;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void stop() {
        lock.writeLock().lock();
        try {
            if (state == 1) {
                state = 2;
                // Pending adds and flushes are dropped here; the RELEASE message is posted after
                // this call, so it is not removed.
                handler.removeCallbacksAndMessages(null);
                if (AmapContext.getHandlerThreadManager().getMyLooperObject()
                        == handler.getLooper().getAndroidLooperObject()) {
                    release();
                } else {
                    handler.sendMessage(Message.RELEASE);
                }
                // With the handler cleared under the write lock, later add, flush and scheduling
                // calls return without effect.
                this.handler = null;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void add(Item item) {
        try {
            lock.readLock().lock();
            if (handler == null) {
                return;
            }
            if (AmapContext.getHandlerThreadManager().getMyLooperObject()
                    == handler.getLooper().getAndroidLooperObject()) {
                enqueue(item);
                return;
            }
            handler.sendMessage(Message.ADD_ITEM, item);
        } finally {
            lock.readLock().unlock();
        }
    }

    public void flush() {
        try {
            lock.readLock().lock();
            if (handler == null) {
                return;
            }
            if (AmapContext.getHandlerThreadManager().getMyLooperObject()
                    == handler.getLooper().getAndroidLooperObject()) {
                handler.removeMessages(Message.FLUSH_DATA);
                flushBatch();
                return;
            }
            handler.removeMessages(Message.FLUSH_DATA);
            handler.sendMessage(Message.FLUSH_DATA);
        } finally {
            lock.readLock().unlock();
        }
    }

    private boolean dispatchMessage(int what, int arg1, int arg2, Object object) {
        switch (what) {
            case Message.BUSINESS_START:
                listener.onStart();
                return true;
            case Message.RELEASE:
                release();
                return true;
            case Message.ADD_ITEM:
                enqueue((Item) object);
                return true;
            case Message.FLUSH_DATA:
                flushBatch();
                return true;
            default:
                return true;
        }
    }

    private void release() {
        // Remaining items go through one last flushBatch before onStop, and the listener is
        // dropped afterwards.
        flushBatch();
        listener.onStop();
        this.listener = null;
    }

    private void enqueue(Item item) {
        items.add(item);
        // Example: limit 100, pending 70 and item weight 40 give 110, so the pending timer is
        // cancelled and the batch flushes at once; with weight 20 the sum 90 only starts the delay
        // timer if none is running.
        long sum = pendingWeight + item.getWeight();
        pendingWeight = sum;
        if (sum >= listener.getLimit()) {
            try {
                lock.readLock().lock();
                if (handler != null) {
                    handler.removeMessages(Message.FLUSH_DATA);
                }
            } finally {
                lock.readLock().unlock();
            }
            flushBatch();
        } else {
            scheduleFlush();
        }
    }

    private void flushBatch() {
        flushScheduled = false;
        // When shouldFlush rejects the weight, the items are discarded without reaching the
        // listener; the same list is cleared right after flushItems returns, so a listener that
        // keeps items must copy them.
        if (listener.shouldFlush(pendingWeight)) {
            listener.flushItems(items);
        }
        items.clear();
        pendingWeight = 0;
    }

    private void scheduleFlush() {
        if (!flushScheduled) {
            try {
                lock.readLock().lock();
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(Message.FLUSH_DATA, listener.getDelay());
                }
            } finally {
                lock.readLock().unlock();
            }
            flushScheduled = true;
        }
    }


    private static class Message {

        private final static int ADD_ITEM = 1;

        private final static int FLUSH_DATA = 2;

        private final static int RELEASE = 3;

        private final static int BUSINESS_START = 4;

    }

    public interface BatchListener<Item extends Batchable> {


        /**
         * 队列开始的时候调用
         */
        void onStart();

        /**
         * 队列结束的时候调用
         */
        void onStop();

        /**
         * 达到一定的数量就执行flush
         *
         * @return 数量
         */
        long getLimit();

        /**
         * 等待一定的时间后执行
         */
        long getDelay();

        /**
         * 是否要flush
         *
         * @param weight 权重
         */
        boolean shouldFlush(long weight);

        /**
         * flush
         *
         * @param items 一段时间内的items
         */
        void flushItems(ArrayList<Item> items);
    }

    public interface Batchable {

        long getWeight();
    }
}

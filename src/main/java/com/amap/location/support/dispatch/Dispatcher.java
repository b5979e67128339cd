/*
 * Keeps an ordered set of listeners, each wrapped with the looper it should be notified on. Add
 * and remove match listeners by identity, and both call onListenChanged so subclasses can react.
 * callback fans a message out to every wrapper, which posts it to its own looper instead of
 * calling the listener directly. Every public method locks on the dispatcher, and subclasses
 * supply the wrapper type through newListenInstance.
 */
package com.amap.location.support.dispatch;

import com.amap.location.support.handler.AmapLooper;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 监听器的管理类
 * 1. 保证同一个监听器不重复添加
 * 2. 发送消息到不同looper中
 */
public abstract class Dispatcher<T> {

    /**
     * Insertion order is kept, so callbacks are posted in the order listeners were added;
     * uniqueness comes from findListener, not from the set.
     */
    private final Set<ListenerWrapper<T>> mListenerWrappers = new LinkedHashSet<ListenerWrapper<T>>();

    protected volatile boolean mHasStart = false;

    /**
     * @param listener the listener to add
     * @param looper   the looper to notify
     * @return if listener is a new listener
     */
    public synchronized boolean addListener(final T listener, AmapLooper looper) {
        if (listener == null) {
            return false;
        }

        // onListenChanged fires even when the listener was already present; only the return value
        // tells a new listener from a repeat.
        boolean exist = true;
        ListenerWrapper<T> wrapper = findListener(listener);
        if (wrapper == null) {
            exist = false;
            mListenerWrappers.add(newListenInstance(listener, looper));
        }

        onListenChanged();

        return !exist;
    }

    /**
     * @param listener the listener to remove
     * @return true if listener has been removed
     */
    public synchronized boolean removeListener(T listener) {
        // A null or unknown listener yields false and does not trigger onListenChanged.
        ListenerWrapper<T> wrapper = findListener(listener);

        if (wrapper != null) {
            mListenerWrappers.remove(wrapper);
            onListenChanged();
            return true;
        }

        return false;
    }

    /**
     * Returns a new set, so callers can iterate it without holding the dispatcher lock.
     */
    public synchronized Set<T> getListeners() {
        Set<T> listeners = new LinkedHashSet<>();
        for (ListenerWrapper<T> wrapper : mListenerWrappers) {
            listeners.add(wrapper.getListener());
        }
        return listeners;
    }

    public synchronized int getSize() {
        return mListenerWrappers.size();
    }

    /**
     * Only posts messages; each listener runs later on its wrapper's looper, after this lock is
     * released.
     */
    public synchronized void callback(int what, Object object) {
        for (ListenerWrapper<T> wrapper : mListenerWrappers) {
            wrapper.callback(what, object);
        }
    }

    public synchronized void callback(int what, int arg1, int arg2, Object object) {
        for (ListenerWrapper<T> wrapper : mListenerWrappers) {
            wrapper.callback(what, arg1, arg2, object);
        }
    }

    private ListenerWrapper<T> findListener(T listener) {
        if (listener == null) {
            return null;
        }

        for (ListenerWrapper<T> wrapper : mListenerWrappers) {
            // Reference comparison, so two distinct listener objects that are equal by equals are
            // both kept.
            if (wrapper.getListener() == listener) {
                return wrapper;
            }
        }

        return null;
    }

    public abstract ListenerWrapper<T> newListenInstance(T listener, AmapLooper looper);

    public abstract void onListenChanged();
}

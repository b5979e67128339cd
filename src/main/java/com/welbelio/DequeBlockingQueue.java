/*
 * Adapts a bounded LinkedBlockingDeque into a BlockingQueue that hands out elements last-in,
 * first-out. Every insert pushes at the head, and take, poll, peek, element and remove also read
 * from the head, so the newest element leaves first. Blocking and thread safety come from the
 * delegate.
 */
package com.welbelio;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public final class DequeBlockingQueue<E> implements BlockingQueue<E> {
    /**
     * Bounded at 256 elements; once full, add throws IllegalStateException, offer returns false
     * and put blocks.
     */
    private final LinkedBlockingDeque<E> delegate = new LinkedBlockingDeque<>(256);

    public final boolean add(E e) {
        // addFirst throws when full, so reaching the return means the element was stored.
        delegate.addFirst(e);
        return true;
    }

    public final boolean offer(E e) {
        return this.delegate.offerFirst(e);
    }

    public final void put(E e) throws InterruptedException {
        this.delegate.putFirst(e);
    }

    public final boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
        return this.delegate.offerFirst(e, timeout, unit);
    }

    /**
     * Removes from the head, where inserts go: after put(a) then put(b), take returns b.
     */
    public final E take() throws InterruptedException {
        return this.delegate.take();
    }

    public final E poll(long timeout, TimeUnit unit) throws InterruptedException {
        return this.delegate.poll(timeout, unit);
    }

    public final int remainingCapacity() {
        return this.delegate.remainingCapacity();
    }

    public final boolean remove(Object o) {
        return this.delegate.remove(o);
    }

    public final boolean contains(Object o) {
        return this.delegate.contains(o);
    }

    public final int drainTo(Collection<? super E> c) {
        return this.delegate.drainTo(c);
    }

    public final int drainTo(Collection<? super E> c, int maxElements) {
        return this.delegate.drainTo(c, maxElements);
    }

    // Common operations
    public final E remove() {
        return this.delegate.remove();
    }

    public final E poll() {
        return this.delegate.poll();
    }

    public final E element() {
        return this.delegate.element();
    }

    public final E peek() {
        return this.delegate.peek();
    }

    public final int size() {
        return this.delegate.size();
    }

    public final boolean isEmpty() {
        return this.delegate.isEmpty();
    }

    public final Object[] toArray() {
        return this.delegate.toArray();
    }

    public final <T> T[] toArray(T[] a) {
        return this.delegate.toArray(a);
    }

    public final boolean containsAll(Collection<?> c) {
        return this.delegate.containsAll(c);
    }

    public final boolean addAll(Collection<? extends E> c) {
        // Each element goes to the head in turn, so [a, b, c] ends with c first; if the deque
        // fills, add throws partway and earlier elements stay.
        for (E e : c) {
            add(e);
        }
        // Any non-empty input counts as a change, since each add that returns has inserted.
        return !c.isEmpty();
    }

    public final boolean removeAll(Collection<?> c) {
        return this.delegate.removeAll(c);
    }

    public final boolean retainAll(Collection<?> c) {
        return this.delegate.retainAll(c);
    }

    public final void clear() {
        this.delegate.clear();
    }

    public final Iterator<E> iterator() {
        return this.delegate.iterator();
    }
}

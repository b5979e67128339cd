/*
 * Wraps a backing List as a RepeatedList whose writes first pass ensureIsMutable, so a frozen
 * instance rejects add, remove and set. Reads and size go straight to the backing list.
 * mutableCopyWithCapacity copies the elements into a fresh ArrayList-backed instance.
 */
package com.welbelio;

import java.util.ArrayList;
import java.util.List;

final class ImmutableList<E> extends AbstractMutableList<E> {

   // shared empty instance, frozen so it is never modified
   private static final ImmutableList<Object> EMPTY;
   static {
      // The backing list has zero capacity, and freezing it lets every caller of empty() share one
      // instance.
      EMPTY = new ImmutableList<Object>(new ArrayList(0));
      EMPTY.makeImmutable();
   }

   public static <E> ImmutableList<E> empty(){
      return (ImmutableList<E>) EMPTY;
   }

   private final List<E> items;

   private ImmutableList(List<E> delegateList) {
      this.items = delegateList;
   }

   @Override
   public void add(int index, E element) {
      ensureIsMutable();
      items.add(index, element);
      // modCount is bumped after each change so that live iterators can detect it.
      modCount++;
   }

   @Override
   public E get(int index) {
      return items.get(index);
   }

   @Override
   public E remove(int index) {
      ensureIsMutable();
      Object result = items.remove(index);
      modCount++;
      return ((E) result);
   }

   @Override
   public E set(int index, E element) {
      ensureIsMutable();
      Object result = items.set(index, element);
      modCount++;
      return ((E) result);
   }

   @Override
   public int size() {
      return items.size();
   }

   @Override
   public RepeatedList<E> mutableCopyWithCapacity(int capacity) {
      // A capacity below the current size would drop elements, so it is rejected. The copy is not
      // frozen here.
      if (capacity < items.size()) {
         throw new IllegalArgumentException();
      }
      List<E> newList = new ArrayList<E>(capacity);
      newList.addAll(items);
      return new ImmutableList<E>(newList);
   }
}

/*
 * Merges the list held under key j of a source object into the list under the same key of a
 * target, and turns such a list into a fixed form. Two shared singleton strategies keep one
 * contract: the generic one picks its steps through instanceof checks over several list kinds,
 * while the proto one treats every list as t4.f. In both, mergeList ends by handing d6.a either
 * the grown target list or, when the target was empty, the source list itself.
 */
package com.welbelio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class MessageListMerger {
    private static final MessageListMerger genericMerger = new GenericListMerger();
    private static final MessageListMerger protoMerger = new ProtoListMerger();

    /**
     * The private constructor means only the nested classes can extend this type.
     */
    private MessageListMerger() {
    }

    abstract void makeImmutable(Object obj, long j);

    abstract <L> void mergeList(Object obj, Object obj2, long j);

    private static final class GenericListMerger extends MessageListMerger {
        // Lists of this class are already unmodifiable wrappers.
        private static final Class<?> unmodifiableListClass = Collections.unmodifiableList(Collections.emptyList()).getClass();

        private GenericListMerger() {
            super();
        }

        /**
         * Returns a list the caller can append i more elements to. For example, an unmodifiable
         * wrapper of 3 elements with i = 2 becomes an ArrayList of capacity 5. Every replacement
         * list is passed to d6.a before it is returned, so appends reach the list the target
         * holds.
         */
        private static <L> List<L> getMutableList(Object obj, long j, int i) {
            List list = (List) d6.f(obj, j);
            if (list.isEmpty()) {
                if (list instanceof z4) {
                    list = new y4(i);
                } else if ((list instanceof t5) && (list instanceof t4.f)) {
                    list = ((t4.f) list).b(i);
                } else {
                    list = new ArrayList(i);
                }
                d6.a(obj, j, list);
                return list;
            }
            if (unmodifiableListClass.isAssignableFrom(list.getClass())) {
                ArrayList arrayList = new ArrayList(list.size() + i);
                arrayList.addAll(list);
                d6.a(obj, j, arrayList);
                return arrayList;
            }
            if (list instanceof j5) {
                y4 copy = new y4(list.size() + i);
                copy.addAll((j5) list);
                d6.a(obj, j, copy);
                return copy;
            }
            // Any list that is not both t5 and t4.f is returned as is and appended to in place.
            if (!(list instanceof t5) || !(list instanceof t4.f)) {
                return list;
            }
            t4.f repeatedList = (t4.f) list;
            // When d() is true the list itself is returned. Otherwise b gets the combined size,
            // and its result replaces the target's list.
            if (repeatedList.d()) {
                return list;
            }
            List copy = repeatedList.b(list.size() + i);
            d6.a(obj, j, copy);
            return copy;
        }

        @Override
        final void makeImmutable(Object obj, long j) {
            Object unmodifiable;
            List list = (List) d6.f(obj, j);
            if (list instanceof z4) {
                unmodifiable = ((z4) list).a();
            } else {
                // A list of the wrapper class returns early, so it is never wrapped twice.
                if (unmodifiableListClass.isAssignableFrom(list.getClass())) {
                    return;
                }
                // For t5 lists that are also t4.f, c() is called only when d() is true, and
                // nothing is passed to d6.a.
                if (list instanceof t5 && (list instanceof t4.f)) {
                    t4.f repeatedList = (t4.f) list;
                    if (repeatedList.d()) {
                        repeatedList.c();
                        return;
                    }
                    return;
                }
                unmodifiable = Collections.unmodifiableList(list);
            }
            d6.a(obj, j, unmodifiable);
        }

        @Override
        final <E> void mergeList(Object obj, Object obj2, long j) {
            List list2 = (List) d6.f(obj2, j);
            // This runs before the size checks, so an empty target first gets a new list, which
            // the final d6.a call then replaces with the source list.
            List list = getMutableList(obj, j, list2.size());
            int size = list.size();
            int size2 = list2.size();
            // Both sizes must be positive to append. With size 3 and size2 0, nothing is added and
            // the target keeps its own list.
            if (size > 0 && size2 > 0) {
                list.addAll(list2);
            }
            // An empty target simply takes over the source list.
            if (size > 0) {
                list2 = list;
            }
            d6.a(obj, j, list2);
        }
    }

    private static final class ProtoListMerger extends MessageListMerger {
        private ProtoListMerger() {
            super();
        }

        @Override
        final void makeImmutable(Object obj, long j) {
            ((t4.f) d6.f(obj, j)).c();
        }

        @Override
        final <E> void mergeList(Object obj, Object obj2, long j) {
            t4.f repeatedList = (t4.f) d6.f(obj, j);
            t4.f repeatedList2 = (t4.f) d6.f(obj2, j);
            int size = repeatedList.size();
            int size2 = repeatedList2.size();
            if (size > 0 && size2 > 0) {
                // b is called with size + size2 only when d() is false, and addAll then goes to
                // the list b returned.
                if (!repeatedList.d()) {
                    repeatedList = repeatedList.b(size + size2);
                }
                repeatedList.addAll(repeatedList2);
            }
            // An empty target simply takes over the source list.
            if (size > 0) {
                repeatedList2 = repeatedList;
            }
            d6.a(obj, j, repeatedList2);
        }
    }

    /**
     * Each call returns the same shared instance.
     */
    static MessageListMerger getGenericMerger() {
        return genericMerger;
    }

    static MessageListMerger getProtoMerger() {
        return protoMerger;
    }
}

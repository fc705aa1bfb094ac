// Stands in for AndroidLinq's br.com.zbra.androidlinq.Stream (library not served): a query over an
// Iterable. where/select/orderBy/distinct are lazy views over the source; toList, firstOrNull, any
// and sum run the query.
package br.com.zbra.androidlinq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;

import br.com.zbra.androidlinq.delegate.Predicate;
import br.com.zbra.androidlinq.delegate.Selector;

public class Stream<T> implements Iterable<T> {

    private final Iterable<T> source;

    Stream(Iterable<T> source) {
        this.source = source;
    }

    @Override
    public Iterator<T> iterator() {
        return source.iterator();
    }

    public Stream<T> where(final Predicate<T> predicate) {
        final Iterable<T> from = source;
        return new Stream<>(() -> new Iterator<T>() {
            private final Iterator<T> it = from.iterator();
            private T next;
            private boolean ready;

            @Override
            public boolean hasNext() {
                while (!ready && it.hasNext()) {
                    T candidate = it.next();
                    if (predicate.apply(candidate)) {
                        next = candidate;
                        ready = true;
                    }
                }
                return ready;
            }

            @Override
            public T next() {
                if (!hasNext()) throw new NoSuchElementException();
                ready = false;
                T result = next;
                next = null;
                return result;
            }
        });
    }

    public <R> Stream<R> select(final Selector<T, R> selector) {
        final Iterable<T> from = source;
        return new Stream<>(() -> new Iterator<R>() {
            private final Iterator<T> it = from.iterator();

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public R next() {
                return selector.select(it.next());
            }
        });
    }

    /** Stable ascending order by the selected (Comparable) key; null keys come first. */
    public <R> Stream<T> orderBy(final Selector<T, R> keySelector) {
        return sorted(keySelector, false);
    }

    /** Stable descending order by the selected (Comparable) key; null keys come last. */
    public <R> Stream<T> orderByDescending(final Selector<T, R> keySelector) {
        return sorted(keySelector, true);
    }

    @SuppressWarnings("unchecked")
    private <R> Stream<T> sorted(final Selector<T, R> keySelector, final boolean descending) {
        final Iterable<T> from = source;
        return new Stream<>(() -> {
            List<T> list = toList(from);
            Comparator<T> comparator = (a, b) -> {
                R ka = keySelector.select(a);
                R kb = keySelector.select(b);
                if (ka == null) return kb == null ? 0 : -1;
                if (kb == null) return 1;
                return ((Comparable<Object>) ka).compareTo(kb);
            };
            Collections.sort(list, descending ? Collections.reverseOrder(comparator) : comparator);
            return list.iterator();
        });
    }

    /** Drops repeated elements (by equals), keeping the first of each in order. */
    public Stream<T> distinct() {
        final Iterable<T> from = source;
        return new Stream<>(() -> new LinkedHashSet<>(toList(from)).iterator());
    }

    public boolean any() {
        return iterator().hasNext();
    }

    public boolean any(Predicate<T> predicate) {
        return where(predicate).any();
    }

    public T firstOrNull() {
        Iterator<T> it = iterator();
        return it.hasNext() ? it.next() : null;
    }

    public T firstOrNull(Predicate<T> predicate) {
        return where(predicate).firstOrNull();
    }

    public List<T> toList() {
        return toList(source);
    }

    public int sum(Selector<T, Integer> selector) {
        int total = 0;
        for (T t : source) {
            total += selector.select(t);
        }
        return total;
    }

    private static <E> List<E> toList(Iterable<E> from) {
        List<E> list = new ArrayList<>();
        for (E e : from) {
            list.add(e);
        }
        return list;
    }
}

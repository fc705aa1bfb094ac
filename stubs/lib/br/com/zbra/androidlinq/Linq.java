// Stands in for AndroidLinq's br.com.zbra.androidlinq.Linq (library not served): the entry point
// that wraps a collection or a map into a Stream.
package br.com.zbra.androidlinq;

import java.util.Map;

public final class Linq {

    private Linq() {
    }

    public static <T> Stream<T> stream(Iterable<T> source) {
        return new Stream<>(source);
    }

    /** A map streams its entries. */
    public static <K, V> Stream<Map.Entry<K, V>> stream(Map<K, V> source) {
        return new Stream<>(source.entrySet());
    }
}

// Stands in for AndroidLinq's br.com.zbra.androidlinq.delegate.Selector (library not served).
package br.com.zbra.androidlinq.delegate;

/** Maps one element of a stream to a value. */
public interface Selector<T, R> {
    R select(T t);
}

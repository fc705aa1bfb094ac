// Stands in for AndroidLinq's br.com.zbra.androidlinq.delegate.Predicate (library not served).
package br.com.zbra.androidlinq.delegate;

/** A test on one element of a stream. */
public interface Predicate<T> {
    boolean apply(T t);
}

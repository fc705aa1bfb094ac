package net.vallavan.android.deviceinfo.library.misc;

/**
 * A one-method callback that hands over a result. A Java interface, so Kotlin callers can write
 * {@code Callback { ... }} as well as {@code object : Callback<T>}.
 */
public interface Callback<T> {
    void onComplete(T t);
}

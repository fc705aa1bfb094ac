package me.sysanor.insecticide.dispenser

import rx.functions.Action1

/**
 * Wraps a kotlin function as an rx.functions.Action1
 */
internal class Function1Action1<T : Any>(val function: (T?) -> Unit) : Action1<T?> {
    /**
     * Null is passed through unchanged, so the function must accept null.
     */
    override fun call(t: T?) {
        function(t)
    }
}

/*
 * Wraps a Kotlin function as an RxJava Action1 and discards what it returns.
 */
package me.sysanor.insecticide.ui.groups

import rx.functions.Action1

internal class Action1Adapter(
        private val function: (Any?) -> Any) : Action1<Any> {
    override fun call(p0: Any?) {
        function.invoke(p0)
    }
}

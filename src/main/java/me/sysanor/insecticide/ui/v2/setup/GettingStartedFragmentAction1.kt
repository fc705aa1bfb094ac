/*
 * Wraps a Kotlin lambda as an RxJava Action1, forwarding each value unchanged.
 */
package me.sysanor.insecticide.ui.v2.setup

import rx.functions.Action1

internal class GettingStartedFragmentAction1(private val function: (Any) -> Unit) : Action1<Any> {
    override fun call(p1: Any) {
        function(p1)
    }
}

/*
 * Wraps a Kotlin function as an RxJava Action1, dropping the function's return value.
 */
package me.sysanor.insecticide.ui.dispenser

import rx.functions.Action1

internal class DispenserFragmentAction1Adapter(private val function: (Any?) -> Any?) : Action1<Any?> {
  override fun call(p0: Any?) {
    function(p0)
  }
}

/*
 * Adapts a Kotlin function to RxJava's Action1, calling it with each value and dropping its
 * result.
 */
package me.sysanor.insecticide.ui.schedules

import rx.functions.Action1

internal class SchedulesFragmentAction1(private val function: (p0: Any?) -> Any?) : Action1<Any?> {

    override fun call(p0: Any?) {
        function.invoke(p0)
    }
}

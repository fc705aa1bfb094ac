/*
 * Throwable handler that only prints its argument's stack trace.
 */
package me.sysanor.insecticide.ui.deviceManagement

internal object PrintStackTraceAction : Function1<Throwable, Unit> {

    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}

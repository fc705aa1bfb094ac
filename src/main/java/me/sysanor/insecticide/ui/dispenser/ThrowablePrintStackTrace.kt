/*
 * Error handler object that prints a Throwable's stack trace and does nothing else.
 */
package me.sysanor.insecticide.ui.dispenser

internal object ThrowablePrintStackTrace : (Throwable) -> Unit {
  override fun invoke(it: Throwable) {
    it.printStackTrace()
  }
}

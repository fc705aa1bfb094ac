/*
 * When run, asks the hosting MainActivity to handle the bottle-empty event for this dispenser's
 * uuid with false; when the fragment has no activity, the ?. call skips it.
 */
package me.sysanor.insecticide.ui.dispenser

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.dispenser.Dispenser

internal class EmptyBottleReminderFalseRunnable(private val dispenser: Dispenser, private val fragment: DispenserFragment,
                                                private val delay: Long) : Runnable {
  override fun run() {
    val activity = fragment.activity as MainActivity?
    activity?.handleBottleEmptyIntent(dispenser.uuid, false)
  }
}

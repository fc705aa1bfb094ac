/*
 * Counterpart of EmptyBottleReminderFalseRunnable that passes true to
 * MainActivity.handleBottleEmptyIntent for this dispenser's uuid; with no activity attached,
 * nothing is called.
 */
package me.sysanor.insecticide.ui.dispenser

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.dispenser.Dispenser

internal class EmptyBottleReminderTrueRunnable(private val dispenser: Dispenser, private val fragment: DispenserFragment,
                                               private val delay: Long) : Runnable {
  override fun run() {
    val activity = fragment.activity as MainActivity?
    activity?.handleBottleEmptyIntent(dispenser.uuid, true)
  }
}

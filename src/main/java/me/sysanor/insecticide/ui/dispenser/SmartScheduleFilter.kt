/*
 * Predicate, usable with filter, that keeps only schedules whose isSmart is true.
 */
package me.sysanor.insecticide.ui.dispenser

import me.sysanor.insecticide.models.Schedule

internal object SmartScheduleFilter : (Schedule) -> Boolean {
  override fun invoke(it: Schedule): Boolean {
    return it.isSmart
  }
}

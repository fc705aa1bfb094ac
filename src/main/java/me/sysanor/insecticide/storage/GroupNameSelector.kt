/*
 * Linq selector that maps each GroupName to its second destructured component, which may be null.
 */
package me.sysanor.insecticide.storage

import br.com.zbra.androidlinq.delegate.Selector

import me.sysanor.insecticide.dispenser.GroupName

private class GroupNameSelector : Selector<GroupName, String?> {

    override fun select(`object`: GroupName): String? = `object`.component2()

}

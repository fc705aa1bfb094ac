/*
 * Linq predicate that accepts a GroupName when its first destructured component equals the given
 * string, ignoring the rest.
 */
package me.sysanor.insecticide.storage

import br.com.zbra.androidlinq.delegate.Predicate

import me.sysanor.insecticide.dispenser.GroupName

private class GroupNameMatcher(private val gn: String) : Predicate<GroupName> {

    override fun apply(`object`: GroupName): Boolean {
        return `object`.component1() == gn
    }
}

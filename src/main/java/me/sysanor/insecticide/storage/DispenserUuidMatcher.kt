/*
 * Linq predicate that accepts a dispenser only when its uuid exactly equals the given string.
 */
package me.sysanor.insecticide.storage

import br.com.zbra.androidlinq.delegate.Predicate

import me.sysanor.insecticide.dispenser.Dispenser

private class DispenserUuidMatcher(private val uuid: String) : Predicate<Dispenser> {

    override fun apply(input: Dispenser): Boolean {
    return input.uuid == uuid
    }
}

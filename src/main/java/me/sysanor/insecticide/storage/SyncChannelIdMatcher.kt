/*
 * Linq predicate accepting a sync channel only when its uuid matches and
 * LocalUser.isLessThanFromNow passes for its timestamp, using sharedKeyTimeout in hours.
 */
package me.sysanor.insecticide.storage

import br.com.zbra.androidlinq.delegate.Predicate

import java.util.concurrent.TimeUnit

private class SyncChannelIdMatcher(private val uuid: String) : Predicate<LocalUser.SyncChannel> {

    override fun apply(`object`: LocalUser.SyncChannel): Boolean {
        return `object`.uuid == uuid && LocalUser.isLessThanFromNow(`object`.timestamp, LocalUser.sharedKeyTimeout, TimeUnit.HOURS)
    }
}

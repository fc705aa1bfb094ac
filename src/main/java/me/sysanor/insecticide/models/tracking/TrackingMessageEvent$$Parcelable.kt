/*
 * Lets a TrackingMessageEvent travel through an Android Parcel by wrapping it in a Parcelable that
 * Parceler understands. writeToParcel starts a fresh IdentityCollection and hands off to write.
 * write emits an identity key and then the message's sixteen fields in a fixed order, passing each
 * nested event to its own wrapper's write with the same identity map. CREATOR.createFromParcel
 * goes back through read, which must consume the fields in exactly the order write produced them,
 * so any change to one list has to be made to the other. The shared identity map lets an object
 * reached twice in one tree be written once and restored as a single instance.
 */
package me.sysanor.insecticide.models.tracking

import android.os.Parcel
import android.os.Parcelable

import me.sysanor.insecticide.models.tracking.events.`AddDispenserTrackingEvent$$Parcelable`
import me.sysanor.insecticide.models.tracking.events.`AppRatingTrackingEvent$$Parcelable`
import me.sysanor.insecticide.models.tracking.events.`AppStartTrackingEvent$$Parcelable`
import me.sysanor.insecticide.models.tracking.events.`BottleEolResetTrackingEvent$$Parcelable`
import me.sysanor.insecticide.models.tracking.events.`BottleEolTrackingEvent$$Parcelable`
import me.sysanor.insecticide.models.tracking.events.`DeleteUserDataTrackingEvent$$Parcelable`
import me.sysanor.insecticide.models.tracking.events.`DeviceStartTrackingEvent$$Parcelable`
import me.sysanor.insecticide.models.tracking.events.`EolReplyTrackingEvent$$Parcelable`
import me.sysanor.insecticide.models.tracking.events.`GoogleHomeDisclaimerTrackingEvent$$Parcelable`
import me.sysanor.insecticide.models.tracking.events.`MessageOpeningTrackingEvent$$Parcelable`
import me.sysanor.insecticide.models.tracking.events.`NewUserTrackingEvent$$Parcelable`
import me.sysanor.insecticide.models.tracking.events.`ProgramsTrackingEvent$$Parcelable`
import me.sysanor.insecticide.models.tracking.events.`SchedulesTrackingEvent$$Parcelable`
import me.sysanor.insecticide.models.tracking.events.`ShopTrackingEvent$$Parcelable`

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Holds the message being parcelled; getParcel hands back this same reference, so unwrapping
 * yields the object that was wrapped or the one rebuilt by read.
 */
class `TrackingMessageEvent$$Parcelable`(private val trackingMessageEvent: TrackingMessageEvent) : Parcelable, ParcelWrapper<TrackingMessageEvent> {

    override fun getParcel(): TrackingMessageEvent {
        return trackingMessageEvent
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A new IdentityCollection for each top-level write means identity sharing spans only this
        // one message tree, never separate parcel writes.
        `TrackingMessageEvent$$Parcelable`.write(trackingMessageEvent, dest, flags, IdentityCollection())
    }

    companion object {

        @JvmStatic
        fun write(parcel: TrackingMessageEvent, dest: Parcel, flags: Int, identityMap: IdentityCollection): Unit {
            // getKey returns -1 when this instance has not been written yet in the current pass.
            // Example: if the same object is reached twice, the first visit writes a new key plus
            // all fields and the second writes only that key.
            val reserved = identityMap.getKey(parcel)
            if (reserved != -1) {
                dest.writeInt(reserved)
            } else {
                // The key is registered before any field is written, so a nested reference back to
                // this object finds it and writes just the key instead of recursing without end.
                dest.writeInt(identityMap.put(parcel))
                // This field sequence is the wire format: read pulls values back in the same
                // order, and a mismatch would hand bytes to the wrong field rather than fail
                // cleanly.
                `AppRatingTrackingEvent$$Parcelable`.write(parcel.appRat, dest, flags, identityMap)
                `EolReplyTrackingEvent$$Parcelable`.write(parcel.eolReply, dest, flags, identityMap)
                `ShopTrackingEvent$$Parcelable`.write(parcel.shop, dest, flags, identityMap)
                `DeleteUserDataTrackingEvent$$Parcelable`.write(parcel.delUsrDt, dest, flags, identityMap)
                // The two plain strings, version and time, are written inline between the nested
                // events, in the same slots read expects them.
                dest.writeString(parcel.version)
                `AppStartTrackingEvent$$Parcelable`.write(parcel.appStart, dest, flags, identityMap)
                `DeviceStartTrackingEvent$$Parcelable`.write(parcel.devStrt, dest, flags, identityMap)
                `BottleEolTrackingEvent$$Parcelable`.write(parcel.eolHit, dest, flags, identityMap)
                `NewUserTrackingEvent$$Parcelable`.write(parcel.newUser, dest, flags, identityMap)
                `SchedulesTrackingEvent$$Parcelable`.write(parcel.schedules, dest, flags, identityMap)
                `AddDispenserTrackingEvent$$Parcelable`.write(parcel.addDispenser, dest, flags, identityMap)
                `BottleEolResetTrackingEvent$$Parcelable`.write(parcel.eolRst, dest, flags, identityMap)
                `MessageOpeningTrackingEvent$$Parcelable`.write(parcel.messageOpening, dest, flags, identityMap)
                dest.writeString(parcel.time)
                `ProgramsTrackingEvent$$Parcelable`.write(parcel.programs, dest, flags, identityMap)
                `GoogleHomeDisclaimerTrackingEvent$$Parcelable`.write(parcel.ggloptin, dest, flags, identityMap)
            }
        }

        @JvmStatic
        fun read(source: Parcel, identityMap: IdentityCollection): TrackingMessageEvent {
            var parcel: TrackingMessageEvent? = null
            // The leading int is the key that write emitted, either for a newly written object or
            // for a back reference to one already sent.
            val reservation = source.readInt()
            if (identityMap.containsKey(reservation)) {
                // A key that is reserved but still has no instance means the data points at an
                // object whose construction has not finished, so reading cannot go on and the
                // exception aborts it.
                if (identityMap.isReserved(reservation)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                parcel = identityMap.get(reservation) as TrackingMessageEvent
            } else {
                // The key is reserved and the empty instance stored under it at once, so nested
                // reads that refer back to this message resolve to it instead of tripping the loop
                // check.
                val realReservation = identityMap.reserve()
                // The no-arg constructor runs the property defaults (resource version, current
                // time); both values are overwritten below by what the parcel holds.
                parcel = TrackingMessageEvent()
                identityMap.put(realReservation, parcel)
                parcel.appRat = `AppRatingTrackingEvent$$Parcelable`.read(source, identityMap)
                parcel.eolReply = `EolReplyTrackingEvent$$Parcelable`.read(source, identityMap)
                parcel.shop = `ShopTrackingEvent$$Parcelable`.read(source, identityMap)
                parcel.delUsrDt = `DeleteUserDataTrackingEvent$$Parcelable`.read(source, identityMap)
                parcel.version = source.readString() as String?
                parcel.appStart = `AppStartTrackingEvent$$Parcelable`.read(source, identityMap)
                parcel.devStrt = `DeviceStartTrackingEvent$$Parcelable`.read(source, identityMap)
                parcel.eolHit = `BottleEolTrackingEvent$$Parcelable`.read(source, identityMap)
                parcel.newUser = `NewUserTrackingEvent$$Parcelable`.read(source, identityMap)
                parcel.schedules = `SchedulesTrackingEvent$$Parcelable`.read(source, identityMap)
                parcel.addDispenser = `AddDispenserTrackingEvent$$Parcelable`.read(source, identityMap)
                parcel.eolRst = `BottleEolResetTrackingEvent$$Parcelable`.read(source, identityMap)
                parcel.messageOpening = `MessageOpeningTrackingEvent$$Parcelable`.read(source, identityMap)
                parcel.time = source.readString() as String?
                parcel.programs = `ProgramsTrackingEvent$$Parcelable`.read(source, identityMap)
                parcel.ggloptin = `GoogleHomeDisclaimerTrackingEvent$$Parcelable`.read(source, identityMap)
                // Also registers the instance under the key read from the parcel, since later back
                // references in this stream carry that key.
                identityMap.put(reservation, parcel)
            }

            return parcel
        }

        @JvmField val CREATOR = object : Parcelable.Creator<`TrackingMessageEvent$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `TrackingMessageEvent$$Parcelable` {
                return `TrackingMessageEvent$$Parcelable`(`TrackingMessageEvent$$Parcelable`.read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`TrackingMessageEvent$$Parcelable`?> {
                // Slots start empty; filling them is left to the caller.
                return arrayOfNulls(size)
            }
        }
    }
}

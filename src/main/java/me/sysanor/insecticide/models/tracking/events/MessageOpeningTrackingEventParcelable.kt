/*
 * Wraps a MessageOpeningTrackingEvent for transport through an Android Parcel. writeToParcel and
 * CREATOR delegate to the companion write and read, which track instances in an IdentityCollection
 * keyed by integer identity. write emits the identity and, for a first occurrence, the mid, ocn
 * and aid strings. read consumes them in that same order and sets them on an instance built with
 * the no-argument constructor.
 */
package me.sysanor.insecticide.models.tracking.events

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `MessageOpeningTrackingEvent$$Parcelable`(private val messageOpeningTrackingEvent: MessageOpeningTrackingEvent) : Parcelable, ParcelWrapper<MessageOpeningTrackingEvent> {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A fresh IdentityCollection per call means instance sharing spans only this one write.
        write(messageOpeningTrackingEvent, parcel, flags, IdentityCollection())
    }

    override fun describeContents(): Int = 0

    override fun getParcel(): MessageOpeningTrackingEvent = messageOpeningTrackingEvent

    companion object {
        /**
         * Exposed as a static field because the Android Parcelable mechanism looks CREATOR up by
         * that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<`MessageOpeningTrackingEvent$$Parcelable`> = object : Parcelable.Creator<`MessageOpeningTrackingEvent$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `MessageOpeningTrackingEvent$$Parcelable` {
                return `MessageOpeningTrackingEvent$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`MessageOpeningTrackingEvent$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(messageOpeningTrackingEvent: MessageOpeningTrackingEvent?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            val identity = identityMap.getKey(messageOpeningTrackingEvent)
            // An instance already written through this collection is emitted as its identity
            // alone; writing the same event twice yields its full entry once and then just the
            // int.
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                val newIdentity = identityMap.put(messageOpeningTrackingEvent)
                parcel.writeInt(newIdentity)
                parcel.writeString(messageOpeningTrackingEvent!!.mid)
                parcel.writeString(messageOpeningTrackingEvent.ocn)
                parcel.writeString(messageOpeningTrackingEvent.aid)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): MessageOpeningTrackingEvent {
            val identity = parcel.readInt()
            return if (identityMap.containsKey(identity)) {
                // A reserved identity belongs to an instance still being built, so meeting it
                // again signals a reference cycle that cannot be resolved.
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    identityMap.get<MessageOpeningTrackingEvent>(identity)
                }
            } else {
                val reservation = identityMap.reserve()
                val messageOpeningTrackingEvent = MessageOpeningTrackingEvent()
                // Registers the empty instance under the reservation before any field is read.
                identityMap.put(reservation, messageOpeningTrackingEvent)
                messageOpeningTrackingEvent.mid = parcel.readString()
                messageOpeningTrackingEvent.ocn = parcel.readString()
                messageOpeningTrackingEvent.aid = parcel.readString()
                // Maps the identity read from the parcel to the finished instance, so a later
                // identity-only entry returns this same object.
                identityMap.put(identity, messageOpeningTrackingEvent)
                messageOpeningTrackingEvent
            }
        }
    }
}

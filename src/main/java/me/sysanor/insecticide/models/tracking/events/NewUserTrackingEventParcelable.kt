/*
 * Wraps a NewUserTrackingEvent for transport through an Android Parcel, using the same identity
 * scheme as the message-opening wrapper. write emits an integer identity and, for a first
 * occurrence, fourteen strings in a fixed order that read consumes identically. Because tosag and
 * ppag are non-null properties, read asserts that their strings are present.
 */
package me.sysanor.insecticide.models.tracking.events

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Holds the event passed in; getParcel returns that same reference.
 */
class `NewUserTrackingEvent$$Parcelable`(private val newUserTrackingEvent: NewUserTrackingEvent) : Parcelable, ParcelWrapper<NewUserTrackingEvent> {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each top-level write starts its own identity table, so repeated instances are shared
        // only within this call.
        write(newUserTrackingEvent, parcel, flags, IdentityCollection())
    }

    override fun describeContents(): Int = 0

    override fun getParcel(): NewUserTrackingEvent = newUserTrackingEvent

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<`NewUserTrackingEvent$$Parcelable`> = object : Parcelable.Creator<`NewUserTrackingEvent$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `NewUserTrackingEvent$$Parcelable` {
                return `NewUserTrackingEvent$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`NewUserTrackingEvent$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(newUserTrackingEvent: NewUserTrackingEvent?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            val identity = identityMap.getKey(newUserTrackingEvent)
            // A known instance costs only its int identity; a new one gets an identity from put,
            // followed by its fields.
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                val newIdentity = identityMap.put(newUserTrackingEvent)
                parcel.writeInt(newIdentity)
                // This write order is the wire format: read must assign each position to the same
                // property, so the fourth string after the identity goes to tosag.
                parcel.writeString(newUserTrackingEvent!!.msfr)
                parcel.writeString(newUserTrackingEvent.mp)
                parcel.writeString(newUserTrackingEvent.city)
                parcel.writeString(newUserTrackingEvent.tosag)
                parcel.writeString(newUserTrackingEvent.tosv)
                parcel.writeString(newUserTrackingEvent.ppvr)
                parcel.writeString(newUserTrackingEvent.ua)
                parcel.writeString(newUserTrackingEvent.ppag)
                parcel.writeString(newUserTrackingEvent.appv)
                parcel.writeString(newUserTrackingEvent.ocn)
                parcel.writeString(newUserTrackingEvent.aid)
                parcel.writeString(newUserTrackingEvent.email)
                parcel.writeString(newUserTrackingEvent.pn)
                parcel.writeString(newUserTrackingEvent.cid)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): NewUserTrackingEvent {
            val identity = parcel.readInt()
            return if (identityMap.containsKey(identity)) {
                // An identity that is still only reserved means an instance refers back to itself
                // mid-construction, which cannot be resolved here.
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    identityMap.get<NewUserTrackingEvent>(identity)
                }
            } else {
                // Reserves a slot before construction so a cycle back to this instance can be
                // detected.
                val reservation = identityMap.reserve()
                val newUserTrackingEvent = NewUserTrackingEvent()
                identityMap.put(reservation, newUserTrackingEvent)
                newUserTrackingEvent.msfr = parcel.readString()
                newUserTrackingEvent.mp = parcel.readString()
                newUserTrackingEvent.city = parcel.readString()
                // tosag cannot hold null, so a null string in this position throws instead of
                // being stored; ppag below follows the same rule.
                newUserTrackingEvent.tosag = parcel.readString()!!
                newUserTrackingEvent.tosv = parcel.readString()
                newUserTrackingEvent.ppvr = parcel.readString()
                newUserTrackingEvent.ua = parcel.readString()
                newUserTrackingEvent.ppag = parcel.readString()!!
                newUserTrackingEvent.appv = parcel.readString()
                newUserTrackingEvent.ocn = parcel.readString()
                newUserTrackingEvent.aid = parcel.readString()
                newUserTrackingEvent.email = parcel.readString()
                newUserTrackingEvent.pn = parcel.readString()
                newUserTrackingEvent.cid = parcel.readString()
                // Records the instance under the identity from the parcel, so a later
                // identity-only entry resolves to this object.
                identityMap.put(identity, newUserTrackingEvent)
                newUserTrackingEvent
            }
        }
    }
}

/*
 * Moves a DeleteUserDataTrackingEvent between Android Parcels and hands its nested Del to the Del
 * wrapper. Both static methods pass one IdentityCollection down, so the event and its Del take
 * keys from a single numbering within one write or read. The stream is the event key, mp, appv,
 * the Del's own key-and-fields block, ocn and aid, and the read side mirrors this order step by
 * step.
 */
package me.sysanor.insecticide.models.tracking.events

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `DeleteUserDataTrackingEvent$$Parcelable` : Parcelable, ParcelWrapper<DeleteUserDataTrackingEvent> {

    /**
     * The wrapped event; it may be null, and getParcel returns this same reference.
     */
    private var deleteUserDataTrackingEvent: DeleteUserDataTrackingEvent? = null

    constructor(deleteUserDataTrackingEvent: DeleteUserDataTrackingEvent?) : super() {
        this.deleteUserDataTrackingEvent = deleteUserDataTrackingEvent
    }

    override fun getParcel(): DeleteUserDataTrackingEvent? {
    	        	return deleteUserDataTrackingEvent
        
    }

    override fun writeToParcel(dest: Parcel , flags: Int) {
        // A fresh collection here means the event and its Del share keys only within this one
        // call.
        write(deleteUserDataTrackingEvent, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`DeleteUserDataTrackingEvent$$Parcelable`> = object : Parcelable.Creator<`DeleteUserDataTrackingEvent$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `DeleteUserDataTrackingEvent$$Parcelable` {
                // Reading starts an empty collection, matching the one writeToParcel began with.
                return `DeleteUserDataTrackingEvent$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`DeleteUserDataTrackingEvent$$Parcelable`?> {
                return arrayOfNulls(size)
            }

        }

        // An instance already written is stored again only as its identity key.
        @JvmStatic
        fun write(deleteUserDataTrackingEvent: DeleteUserDataTrackingEvent?, parcel: Parcel, parcelableFlags: Int, identityMap: IdentityCollection) {
            // getKey yields -1 when this event is not yet recorded, which selects the full field
            // write.
            val identity = identityMap.getKey(deleteUserDataTrackingEvent)
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                // On a first write the stream becomes: event key, mp, appv, Del key, city, email,
                // ocn, aid; if the same Del was already written with this collection, only its key
                // fills the Del slot.
                parcel.writeInt(identityMap.put(deleteUserDataTrackingEvent))
                parcel.writeString(deleteUserDataTrackingEvent!!.mp)
                parcel.writeString(deleteUserDataTrackingEvent.appv)
                // The Del block sits between appv and ocn, exactly where read expects it, and it
                // reuses the shared collection and flags.
                `Del$$Parcelable`.write(deleteUserDataTrackingEvent.del, parcel, parcelableFlags, identityMap)
                parcel.writeString(deleteUserDataTrackingEvent.ocn)
                parcel.writeString(deleteUserDataTrackingEvent.aid)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): DeleteUserDataTrackingEvent? {
            var deleteUserDataTrackingEvent: DeleteUserDataTrackingEvent? = null
            val identity = parcel.readInt()
            // A known key returns the earlier event, unless that key is still reserved, which
            // raises an instance-loop error.
            if (identityMap.containsKey(identity)) {
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identityMap.get(identity) as DeleteUserDataTrackingEvent?
                }
            }

            // The event is registered under a reservation before its strings and nested Del are
            // read, then under the stream key once it is complete.
            val reservation = identityMap.reserve()
            deleteUserDataTrackingEvent = DeleteUserDataTrackingEvent()
            identityMap.put(reservation, deleteUserDataTrackingEvent)
            deleteUserDataTrackingEvent.mp = parcel.readString()
            deleteUserDataTrackingEvent.appv = parcel.readString()
            // The Del read consumes its own key and, if the Del is new, two strings, which leaves
            // the parcel positioned at ocn.
            val del = `Del$$Parcelable`.read(parcel, identityMap)
            deleteUserDataTrackingEvent.del = del
            deleteUserDataTrackingEvent.ocn = parcel.readString()
            deleteUserDataTrackingEvent.aid = parcel.readString()
            // Registering under the stream key lets a repeated key later in the stream return this
            // same event.
            identityMap.put(identity, deleteUserDataTrackingEvent)
            return deleteUserDataTrackingEvent
        }
    }

}

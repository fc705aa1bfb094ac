/*
 * Moves a Del between Android Parcels using the same identity-key scheme as the other event
 * wrappers. The DeleteUserDataTrackingEvent wrapper calls the static write and read directly with
 * its own collection, so a Del nested in an event draws its key from the same numbering. The
 * stream is a key and, when the instance is new, city then email.
 */
package me.sysanor.insecticide.models.tracking.events

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `Del$$Parcelable` : Parcelable, ParcelWrapper<Del> {

    /**
     * The wrapped value; it may be null, and getParcel returns this same reference.
     */
    private var del: Del? = null

    constructor(del: Del?) : super() {
        this.del = del
    }

    override fun getParcel(): Del? {
    	        	return del
        
    }

    override fun writeToParcel(dest: Parcel , flags: Int) {
        // Each direct parcel write uses a fresh collection, so keys restart for every top-level
        // call.
        write(del, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`Del$$Parcelable`> = object : Parcelable.Creator<`Del$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `Del$$Parcelable` {
                // Reading with a fresh collection mirrors writeToParcel, so keys from the stream
                // resolve only within this call.
                return `Del$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`Del$$Parcelable`?> {
                return arrayOfNulls(size)
            }

        }

        // An instance already written is stored again only as its identity key.
        @JvmStatic
        fun write(del: Del?, parcel: Parcel, parcelableFlags: Int, identityMap: IdentityCollection) {
            // getKey yields -1 when this Del has not yet been recorded in the collection.
            val identity = identityMap.getKey(del)
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                // put assigns and returns the key that read later uses to register the rebuilt
                // object.
                parcel.writeInt(identityMap.put(del))
                // City is written before email, and read fills them in that same order.
                parcel.writeString(del!!.city)
                parcel.writeString(del.email)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): Del? {
            var del: Del? = null
            val identity = parcel.readInt()
            // A known key returns the earlier object, unless that key is still reserved, which
            // raises an instance-loop error.
            if (identityMap.containsKey(identity)) {
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identityMap.get(identity) as Del?
                }
            }

            // The object is registered under a reservation while its two strings are read, then
            // under the stream key.
            val reservation = identityMap.reserve()
            del = Del()
            identityMap.put(reservation, del)
            del.city = parcel.readString()
            del.email = parcel.readString()
            // Registering under the stream key lets a repeated key later in the stream yield this
            // same Del.
            identityMap.put(identity, del)
            return del
        }
    }

}

/*
 * Wraps a TrackedProgram so it can be passed in an Android Parcel, writing its four strings in the
 * order wdp, set, htp, htup and reading them back in that order. write tags each instance with an
 * integer key from an IdentityCollection, and for an instance already in that collection it writes
 * only the key. read takes the key first and returns the object already stored under it, failing
 * if that key is only reserved. Otherwise it reserves a slot, fills a new TrackedProgram and
 * stores it under the key.
 */
package me.sysanor.insecticide.models.tracking.events

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `TrackedProgram$$Parcelable` (private val trackedProgram: TrackedProgram)  : Parcelable, ParcelWrapper<TrackedProgram> {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(trackedProgram, parcel, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This always returns the wrapped instance, so the nullable return type never yields null
     * here.
     */
    override fun getParcel(): TrackedProgram? {
        return trackedProgram
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`TrackedProgram$$Parcelable`> = object : Parcelable.Creator<`TrackedProgram$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `TrackedProgram$$Parcelable` {
                return `TrackedProgram$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`TrackedProgram$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        fun write(trackedProgram: TrackedProgram, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            val identity = identityMap.getKey(trackedProgram)
            if (identity != -1) {
                parcel.writeInt(identity)
                return
            } else {
                parcel.writeInt(identityMap.put(trackedProgram))
            }

            // If this order changes without the same change in read, fields are swapped when a
            // parcel is read back.
            parcel.writeString(trackedProgram.wdp)
            parcel.writeString(trackedProgram.set)
            parcel.writeString(trackedProgram.htp)
            parcel.writeString(trackedProgram.htup)
        }

        fun read(parcel: Parcel, identityMap: IdentityCollection): TrackedProgram {

            val identity = parcel.readInt()
            if (identityMap.containsKey(identity)) {

                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }

                return identityMap.get<Any>(identity) as TrackedProgram
            }

            val reservation = identityMap.reserve()

            val obj = TrackedProgram()

            // The new object is registered under the reservation before its fields are read, and
            // under the parcel's key afterwards.
            identityMap.put(reservation, obj)

            obj.wdp = parcel.readString()
            obj.set = parcel.readString()
            obj.htp = parcel.readString()
            obj.htup = parcel.readString()

            identityMap.put(identity, obj)

            return obj
        }
    }
}

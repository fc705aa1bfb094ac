package me.sysanor.insecticide.models.tracking.events

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Wraps a possibly null TrackedSchedule. Each top-level write or read starts a fresh
 * IdentityCollection, so ids are shared only within one parcel.
 */
class `TrackedSchedule$$Parcelable`(private var trackedSchedule: TrackedSchedule?) : Parcelable, ParcelWrapper<TrackedSchedule> {
    override fun writeToParcel(parcel: Parcel, flags: Int) = write(trackedSchedule, parcel, flags, IdentityCollection())

    override fun describeContents(): Int = 0

    override fun getParcel(): TrackedSchedule? = trackedSchedule

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<`TrackedSchedule$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `TrackedSchedule$$Parcelable` = `TrackedSchedule$$Parcelable`(read(parcel, IdentityCollection()))

            override fun newArray(size: Int): Array<`TrackedSchedule$$Parcelable`?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun write(trackedSchedule: TrackedSchedule?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {

            // An instance already written to this parcel is stored as its id alone, and read
            // resolves that id back to the same object.
            val exists = identityMap.getKey(trackedSchedule)
            if (exists != -1) {
                parcel.writeInt(exists)
                return
            }

            val id = identityMap.put(trackedSchedule)
            parcel.writeInt(id)
            // The field order here must match read exactly. A null trackedSchedule that gets past
            // the identity check throws at the !! here.
            parcel.writeString(trackedSchedule!!.wdp)
            parcel.writeString(trackedSchedule.set)
            parcel.writeString(trackedSchedule.sts)
            parcel.writeString(trackedSchedule.ets)
            parcel.writeString(trackedSchedule.htr)
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): TrackedSchedule {
            // The id for this instance
            val id = parcel.readInt()

            // If this id exists in our identity map that means we have seen it before.
            val res: TrackedSchedule

            // A reserved id means that instance is still being built further up the stack, so it
            // cannot be handed out yet.
            if (identityMap.containsKey(id)) {
                // We do not allow reading an instance that has not yet been built
                if (identityMap.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    res = identityMap.get(id) as TrackedSchedule
                }
            } else {
                // In case this object has a reference to itself we'll place a reservation in the map, then fill out its properties
                val reservationId = identityMap.reserve()

                res = TrackedSchedule()

                // Put to map so we have a reference for it later
                identityMap.put(reservationId, res)
                // Reads in the same order write used: wdp, set, sts, ets, htr.
                res.wdp = parcel.readString()
                res.set = parcel.readString()
                res.sts = parcel.readString()
                res.ets = parcel.readString()
                res.htr = parcel.readString()

                identityMap.put(id, res)
            }

            return res
        }
    }
}

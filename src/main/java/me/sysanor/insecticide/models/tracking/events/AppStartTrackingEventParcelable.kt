/*
 * Writes an AppStartTrackingEvent into an Android Parcel as an identity key followed by six
 * nullable strings, and rebuilds the event from them. write and read must keep the same field
 * order. The IdentityCollection passed to both maps keys to instances, so an instance met twice in
 * one pass is stored once and read back as the same object.
 */
package me.sysanor.insecticide.models.tracking.events

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

// Parceler resolves this wrapper by its "$$Parcelable" name
class `AppStartTrackingEvent$$Parcelable` (private var appStartTrackingEvent: AppStartTrackingEvent ) : Parcelable, ParcelWrapper<AppStartTrackingEvent>
{
    companion object
    {
        @JvmField val CREATOR: Parcelable.Creator<`AppStartTrackingEvent$$Parcelable`> = object : Parcelable.Creator<`AppStartTrackingEvent$$Parcelable`>
        {
            override fun createFromParcel(parcel: Parcel): `AppStartTrackingEvent$$Parcelable` =
                    `AppStartTrackingEvent$$Parcelable`(`AppStartTrackingEvent$$Parcelable`.read(parcel, IdentityCollection()))

            override fun newArray(size: Int): Array<`AppStartTrackingEvent$$Parcelable`?> = kotlin.arrayOfNulls(size)
        }

        @JvmStatic
        fun write(appStartTrackingEvent: AppStartTrackingEvent?, parcel: Parcel, flags: Int, identity: IdentityCollection)
        {
            val key = identity.getKey(appStartTrackingEvent)
            // Any key other than -1 means this instance was already written in this pass, so only
            // its key goes out.
            if (key != -1)
                parcel.writeInt(key)
            else
            {
                // The key from put comes before the fields so that read can tell a first sighting
                // from a repeat. The order appv, ocn, ua, aid, pn, cid must match read. A null
                // event reaching this branch throws at the !!.
                parcel.writeInt(identity.put(appStartTrackingEvent))
                parcel.writeString(appStartTrackingEvent!!.appv)
                parcel.writeString(appStartTrackingEvent.ocn)
                parcel.writeString(appStartTrackingEvent.ua)
                parcel.writeString(appStartTrackingEvent.aid)
                parcel.writeString(appStartTrackingEvent.pn)
                parcel.writeString(appStartTrackingEvent.cid)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identity: IdentityCollection): AppStartTrackingEvent
        {
            val identityKey = parcel.readInt()
            val result: AppStartTrackingEvent

            if (identity.containsKey(identityKey))
            {
                // A reserved key belongs to an instance that is still being built, so meeting it
                // again means a loop.
                if (identity.isReserved(identityKey))
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")

                result = identity.get(identityKey) as AppStartTrackingEvent
            }
            else
            {
                val reservedKey = identity.reserve()
                result = AppStartTrackingEvent()

                // The empty instance is registered under a reserved slot before its fields are
                // read, which is what lets the check above detect loops.
                identity.put(reservedKey, result)

                result.appv = parcel.readString()
                result.ocn = parcel.readString()
                result.ua = parcel.readString()
                result.aid = parcel.readString()
                result.pn = parcel.readString()
                result.cid = parcel.readString()

                // The instance is also stored under the key read from the parcel, so later repeats
                // of that key in the same pass return this object.
                identity.put(identityKey, result)
            }
            return result
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flag: Int)
    {
        `AppStartTrackingEvent$$Parcelable`.write(appStartTrackingEvent, parcel, flag, IdentityCollection())
    }

    override fun getParcel(): AppStartTrackingEvent = appStartTrackingEvent

}

/*
 * Hand-written Parceler wrapper for AppRatingTrackingEvent. Each top-level write or create uses a
 * new IdentityCollection, so back-references only work within one parcel pass. The static write
 * emits an id and, for a first sighting, five strings. The static read mirrors that order to
 * rebuild the event or to return an already-built one.
 */
package me.sysanor.insecticide.models.tracking.events

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

// Parceler resolves this wrapper by the "$$Parcelable" class name suffix
class `AppRatingTrackingEvent$$Parcelable`(private val appRatingTrackingEvent: AppRatingTrackingEvent) : Parcelable, ParcelWrapper<AppRatingTrackingEvent> {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(appRatingTrackingEvent, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): AppRatingTrackingEvent {
        return appRatingTrackingEvent
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<`AppRatingTrackingEvent$$Parcelable`> = object : Parcelable.Creator<`AppRatingTrackingEvent$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `AppRatingTrackingEvent$$Parcelable` {
                return `AppRatingTrackingEvent$$Parcelable`(read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`AppRatingTrackingEvent$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(model: AppRatingTrackingEvent?, dest: Parcel, flags: Int, identity: IdentityCollection) {
            val id = identity.getKey(model)
            // If the instance is already registered, its id alone stands in for the whole object.
            if (id != -1) {
                dest.writeInt(id)
                return
            }
            // The fresh id from put precedes the fields, so read can tell a new instance from a
            // back-reference.
            dest.writeInt(identity.put(model))
            // The field order caus, appv, apprt, ua, aid must stay identical to read's. Adding a
            // field means adding it at the same position in both methods.
            dest.writeString(model!!.caus)
            dest.writeString(model.appv)
            dest.writeString(model.apprt)
            dest.writeString(model.ua)
            dest.writeString(model.aid)
        }

        @JvmStatic
        fun read(source: Parcel, identity: IdentityCollection): AppRatingTrackingEvent {
            val id = source.readInt()
            if (identity.containsKey(id)) {
                // A reserved id whose object is still being filled means the data refers back into
                // an unfinished instance, so reading stops with an exception.
                if (identity.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identity.get(id) as AppRatingTrackingEvent
                }
            } else {
                val res = AppRatingTrackingEvent()
                identity.put(identity.reserve(), res)
                res.caus = source.readString()
                res.appv = source.readString()
                res.apprt = source.readString()
                res.ua = source.readString()
                res.aid = source.readString()
                // Replacing the reservation with the finished object under its written id lets
                // later reads of that id return this same instance.
                identity.put(id, res)
                return res
            }
        }
    }
}

/*
 * Wraps a ShopTrackingEvent so Android can pass it in a Parcel, writing and reading its four
 * strings in a fixed order. Each instance passed to write is tagged with an integer key from an
 * IdentityCollection, and a repeat of the same instance writes only that key. read mirrors this:
 * it returns the object already built when the key is known, and otherwise reserves a slot before
 * filling a new one. The platform calls CREATOR to rebuild the wrapper from a Parcel.
 */
package me.sysanor.insecticide.models.tracking.events

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `ShopTrackingEvent$$Parcelable`(private val shopTrackingEvent: ShopTrackingEvent)  : Parcelable, ParcelWrapper<ShopTrackingEvent> {

    /**
     * Each call creates a fresh IdentityCollection, so keys are shared only within one write pass.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(shopTrackingEvent, parcel, flags, IdentityCollection())
    }

    override fun describeContents(): Int { return 0 }

    override fun getParcel(): ShopTrackingEvent { return shopTrackingEvent }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`ShopTrackingEvent$$Parcelable`> = object : Parcelable.Creator<`ShopTrackingEvent$$Parcelable`> {
            override fun createFromParcel(p: Parcel) : `ShopTrackingEvent$$Parcelable` {
                return `ShopTrackingEvent$$Parcelable`(read(p, IdentityCollection()))
            }

            override fun newArray(size: Int) : Array<`ShopTrackingEvent$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * A key of -1 means this event is not yet in the map, so its fields follow the new key.
         */
        fun write(event: ShopTrackingEvent?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {

            val identity = identityMap.getKey(event)
            if (identity != -1) {
                parcel.writeInt(identity)
                return
            } else {
                parcel.writeInt(identityMap.put(event))
            }

            // This order (lt, ocn, aid, url) must match the order read uses.
            parcel.writeString(event!!.lt)
            parcel.writeString(event.ocn)
            parcel.writeString(event.aid)
            parcel.writeString(event.url)
        }

        fun read(parcel: Parcel, identityMap: IdentityCollection): ShopTrackingEvent {

            val identity = parcel.readInt()
            if (identityMap.containsKey(identity)) {

                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }

                return identityMap.get<Any>(identity) as ShopTrackingEvent
            }

            val reservation = identityMap.reserve()

            val obj = ShopTrackingEvent()

            identityMap.put(reservation, obj)

            obj.lt = parcel.readString()
            obj.ocn = parcel.readString()
            obj.aid = parcel.readString()
            obj.url = parcel.readString()

            identityMap.put(identity, obj)

            return obj
        }
    }
}

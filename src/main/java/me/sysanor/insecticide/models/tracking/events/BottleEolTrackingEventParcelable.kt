/*
 * Wraps a BottleEolTrackingEvent so it can travel through an Android Parcel. writeToParcel and
 * CREATOR each start a fresh IdentityCollection and hand off to the static write and read, which
 * other wrappers can also call with a shared collection. The stream is an identity key followed,
 * the first time an instance is seen, by the gn, dn, ocn and dcn strings in that fixed order. Read
 * must consume exactly what write produced, so both sides change together.
 */
package me.sysanor.insecticide.models.tracking.events

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `BottleEolTrackingEvent$$Parcelable` : Parcelable, ParcelWrapper<BottleEolTrackingEvent> {

    /**
     * The wrapped event; it may be null, and getParcel returns this same reference.
     */
    private var bottleEolTrackingEvent: BottleEolTrackingEvent? = null

    constructor(bottleEolTrackingEvent: BottleEolTrackingEvent?) : super() {
        this.bottleEolTrackingEvent = bottleEolTrackingEvent
    }

    override fun getParcel(): BottleEolTrackingEvent? {
    	        	return bottleEolTrackingEvent
        
    }

    override fun writeToParcel(dest: Parcel , flags: Int) {
        // A new collection per call means identity reuse spans only this one write.
        write(bottleEolTrackingEvent, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        // Zero means the content holds no special objects such as file descriptors.
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`BottleEolTrackingEvent$$Parcelable`> = object : Parcelable.Creator<`BottleEolTrackingEvent$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `BottleEolTrackingEvent$$Parcelable` {
                // Decoding starts its own empty collection, matching the fresh one that
                // writeToParcel used.
                return `BottleEolTrackingEvent$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`BottleEolTrackingEvent$$Parcelable`?> {
                return arrayOfNulls(size)
            }

        }

        // An instance already written is stored again only as its identity key.
        @JvmStatic
        fun write(bottleEolTrackingEvent: BottleEolTrackingEvent?, parcel: Parcel, parcelableFlags: Int, identityMap: IdentityCollection) {
            // getKey yields -1 when this instance has not yet been put into the collection.
            val identity = identityMap.getKey(bottleEolTrackingEvent)
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                // put records the instance and returns its new key, which goes ahead of the fields
                // so that read can register the object under the same key.
                parcel.writeInt(identityMap.put(bottleEolTrackingEvent))
                // The order gn, dn, ocn, dcn must match read exactly; changing one side alone
                // shifts every later string into the wrong field.
                parcel.writeString(bottleEolTrackingEvent!!.gn)
                parcel.writeString(bottleEolTrackingEvent.dn)
                parcel.writeString(bottleEolTrackingEvent.ocn)
                parcel.writeString(bottleEolTrackingEvent.dcn)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): BottleEolTrackingEvent? {
            var bottleEolTrackingEvent: BottleEolTrackingEvent? = null
            val identity = parcel.readInt()
            // A key already present means an object for it was registered earlier in this same
            // stream.
            if (identityMap.containsKey(identity)) {
                // A key still marked reserved is treated as an instance loop, and decoding stops
                // with an exception.
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identityMap.get(identity) as BottleEolTrackingEvent?
                }
            }

            // The new object is registered under a reservation before its fields are read, and
            // under the stream key only once it is filled.
            val reservation = identityMap.reserve()
            bottleEolTrackingEvent = BottleEolTrackingEvent()
            identityMap.put(reservation, bottleEolTrackingEvent)
            bottleEolTrackingEvent.gn = parcel.readString()
            bottleEolTrackingEvent.dn = parcel.readString()
            bottleEolTrackingEvent.ocn = parcel.readString()
            bottleEolTrackingEvent.dcn = parcel.readString()
            // For example, if write emitted key 3 twice, the second read of 3 returns this object
            // without reading any strings.
            identityMap.put(identity, bottleEolTrackingEvent)
            return bottleEolTrackingEvent
        }
    }

}

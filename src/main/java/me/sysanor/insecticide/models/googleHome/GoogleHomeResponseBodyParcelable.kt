/*
 * Converts a GoogleHomeResponseBody to and from Parcel data, with the same key-then-fields layout
 * as the request wrapper but only two strings, status then message. writeToParcel and CREATOR each
 * begin with an empty IdentityCollection and defer to the companion write and read. An instance
 * already in the collection is written as its key alone, and read returns the stored object for
 * that key.
 */
package me.sysanor.insecticide.models.googleHome

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `GoogleHomeResponseBody$$Parcelable`(
    private var googleHomeResponseBody: GoogleHomeResponseBody?
) : Parcelable, ParcelWrapper<GoogleHomeResponseBody> {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(googleHomeResponseBody, dest, flags, IdentityCollection())
    }

    override fun describeContents() = 0
    override fun getParcel(): GoogleHomeResponseBody? = googleHomeResponseBody

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<`GoogleHomeResponseBody$$Parcelable`> {
            override fun createFromParcel(source: Parcel) = `GoogleHomeResponseBody$$Parcelable`(read(source, IdentityCollection()))
            override fun newArray(size: Int) = arrayOfNulls<`GoogleHomeResponseBody$$Parcelable`>(size)
        }

        @JvmStatic
        fun write(input: GoogleHomeResponseBody?, dest: Parcel, flags: Int, identityMap: IdentityCollection) {
            val mapKey = identityMap.getKey(input)
            if (mapKey != -1) {
                dest.writeInt(mapKey)
            } else {
                dest.writeInt(identityMap.put(input))
                // Read takes status first and message second, matching the constructor order, so
                // these two writes must stay in this order.
                dest.writeString(input?.status)
                dest.writeString(input?.message)
            }
        }

        @JvmStatic
        fun read(source: Parcel, identityMap: IdentityCollection): GoogleHomeResponseBody?{
            val mapKey = source.readInt()
            val output: GoogleHomeResponseBody?
            if (identityMap.containsKey(mapKey)) {
                // A key that is reserved but not yet filled belongs to an object still being
                // built, so reading it stops with an exception.
                if (identityMap.isReserved(mapKey)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    @Suppress("UNCHECKED_CAST")
                    output = identityMap.get<GoogleHomeResponseBody?>(mapKey)
                }
            } else {
                // The new object is stored under the reserved key and under the key read from the
                // stream, so a later lookup of either key finds this same instance.
                val reservationKey = identityMap.reserve()
                output = GoogleHomeResponseBody(source.readString(), source.readString())
                identityMap.put(reservationKey, output)
                identityMap.put(mapKey, output)
            }

            return output
        }
    }
}

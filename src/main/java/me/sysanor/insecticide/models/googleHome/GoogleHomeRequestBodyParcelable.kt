/*
 * Converts a GoogleHomeRequestBody to and from Parcel data so it can be passed as a Parcelable.
 * writeToParcel and CREATOR each start a fresh IdentityCollection and delegate to the companion
 * write and read, which also accept a caller's collection. Each object goes out as an integer key
 * followed by its five strings, or as the key alone once the collection holds it, and read expects
 * exactly that layout.
 */
package me.sysanor.insecticide.models.googleHome

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `GoogleHomeRequestBody$$Parcelable`(
    private var googleHomeRequestBody: GoogleHomeRequestBody?
) : Parcelable, ParcelWrapper<GoogleHomeRequestBody> {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(googleHomeRequestBody, dest, flags, IdentityCollection())
    }

    override fun describeContents() = 0
    override fun getParcel(): GoogleHomeRequestBody? = googleHomeRequestBody

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<`GoogleHomeRequestBody$$Parcelable`> {
            override fun createFromParcel(source: Parcel) = `GoogleHomeRequestBody$$Parcelable`(read(source, IdentityCollection()))
            override fun newArray(size: Int) = arrayOfNulls<`GoogleHomeRequestBody$$Parcelable`>(size)
        }

        @JvmStatic
        fun write(input: GoogleHomeRequestBody?, dest: Parcel, flags: Int, identityMap: IdentityCollection) {
            val mapKey = identityMap.getKey(input)
            // An instance already written under this collection costs only its key, and read
            // returns the stored instance for that key.
            if (mapKey != -1) {
                dest.writeInt(mapKey)
            } else {
                dest.writeInt(identityMap.put(input))
                // Read passes these strings to the constructor in this same order, so reordering
                // either side swaps field values.
                listOf(input?.ocn, input?.cipher, input?.authRandom, input?.email, input?.locale).forEach { dest.writeString(it) }
            }
        }

        @JvmStatic
        fun read(source: Parcel, identityMap: IdentityCollection): GoogleHomeRequestBody?{
            val mapKey = source.readInt()
            val output: GoogleHomeRequestBody?
            if (identityMap.containsKey(mapKey)) {
                if (identityMap.isReserved(mapKey)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    @Suppress("UNCHECKED_CAST")
                    output = identityMap.get<GoogleHomeRequestBody?>(mapKey)
                }
            } else {
                // The reserved slot marks this key as still being built, so a lookup that lands on
                // it throws instead of looping; the finished object is then stored under both
                // keys.
                val reservationKey = identityMap.reserve()
                output = GoogleHomeRequestBody(source.readString(), source.readString(), source.readString(), source.readString(), source.readString())
                identityMap.put(reservationKey, output)
                identityMap.put(mapKey, output)
            }

            return output
        }
    }
}

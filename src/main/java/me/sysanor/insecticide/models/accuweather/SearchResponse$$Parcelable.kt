/*
 * Carries a SearchResponse across an Android Parcel by writing an integer identity key followed by
 * its single Key string, and reading them back in that order. The Parcelable entry points each
 * create a fresh IdentityCollection and delegate to the static write and read. Other wrappers can
 * call those with a shared collection, so one instance reached twice is sent once and restored as
 * the same object.
 */
package me.sysanor.insecticide.models.accuweather

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `SearchResponse$$Parcelable`(private val searchResponse: SearchResponse?) : Parcelable,
    ParcelWrapper<SearchResponse> {

    override fun getParcel(): SearchResponse? {
        return searchResponse
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel,
                               flags: Int) {
        write(searchResponse, dest, flags, IdentityCollection())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<`SearchResponse$$Parcelable`> = object : Parcelable.Creator<`SearchResponse$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `SearchResponse$$Parcelable` {
                return `SearchResponse$$Parcelable`(
                    read(
                        source,
                        IdentityCollection()
                    )
                )
            }

            override fun newArray(size: Int): Array<`SearchResponse$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(searchResponse: SearchResponse?,
                  parcel: Parcel,
                  flags: Int,
                  identityCollection: IdentityCollection) {
            val identity = identityCollection.getKey(searchResponse)
            // Seen before in this collection: write only the key, no fields.
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                parcel.writeInt(identityCollection.put(searchResponse))
                // Key may be null; writeString and readString carry null through.
                parcel.writeString(searchResponse!!.Key)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel,
                 identityCollection: IdentityCollection): SearchResponse? {
            val id = parcel.readInt()
            return if (identityCollection.containsKey(id)) {
                // The id is known but its object is still being read, so returning it would hand
                // back a half-built instance; Parceler aborts instead.
                if (identityCollection.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                identityCollection.get(id) as SearchResponse?
            } else {
                val reservedId = identityCollection.reserve()
                val searchResponse = SearchResponse()
                // Placed under a reserved slot first, so a self-reference met while reading fields
                // trips the loop check above.
                identityCollection.put(reservedId, searchResponse)
                searchResponse.Key = parcel.readString()
                identityCollection.put(id, searchResponse)

                searchResponse
            }
        }
    }
}

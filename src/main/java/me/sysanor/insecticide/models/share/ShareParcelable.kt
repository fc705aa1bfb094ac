/*
 * Carries a Share through an Android Parcel as a Parceler wrapper. writeToParcel and CREATOR each
 * start with a fresh IdentityCollection and delegate to the static write and read. Each record
 * opens with an int key. An instance already registered in the collection is written as that key
 * alone, and read hands back the stored object for a known key.
 */
package me.sysanor.insecticide.models.share

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class ShareParcelable(private val share: Share) : Parcelable, ParcelWrapper<Share> {

    override fun getParcel(): Share {
        return share
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(share, dest, flags, IdentityCollection())
    }


    companion object {

        @JvmField val CREATOR: Parcelable.Creator<ShareParcelable> = object : Parcelable.Creator<ShareParcelable> {
            override fun createFromParcel(source: Parcel): ShareParcelable {
                return ShareParcelable(ShareParcelable.read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<ShareParcelable?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(input: Share, parcel: Parcel, flags: Int, identity: IdentityCollection) {
            var key = identity.getKey(input)
            if (key != -1) {
                parcel.writeInt(key)
            } else {
                // First sighting: register the object, then write its new key followed by every
                // field.
                key = identity.put(input)
                parcel.writeInt(key)
                // Parcel values are positional, so this order must match the reads in read.
                parcel.writeString(input.cipher)
                parcel.writeString(input.ocn)
                parcel.writeString(input.spam)
                parcel.writeString(input.pam)
                parcel.writeString(input.version)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identity: IdentityCollection): Share {
            var output: Share
            val key = parcel.readInt()
            // Known key: the Share was already built in this pass, so it is reused rather than
            // read again.
            if (identity.containsKey(key)) {
                if (identity.isReserved(key)) throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                output = identity.get(key) as Share
            } else {
                val reservation = identity.reserve()
                output = Share()
                // Stored under the reservation before its fields are read, then under the parcel's
                // key at the end.
                identity.put(reservation, output)
                output.cipher = parcel.readString()
                output.ocn = parcel.readString()
                output.spam = parcel.readString()
                output.pam = parcel.readString()
                output.version = parcel.readString()
                identity.put(key, output)
            }
            return output
        }

    }
}

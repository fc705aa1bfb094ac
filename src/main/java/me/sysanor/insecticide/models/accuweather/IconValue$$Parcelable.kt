/*
 * Moves an IconValue through an Android Parcel: an identity key, then Icon as a presence flag plus
 * value, then IconPhrase, and read rebuilds it in that order. writeToParcel and CREATOR each start
 * a fresh IdentityCollection, so a key already present is written or resolved as a reference
 * instead of a second copy.
 */
package me.sysanor.insecticide.models.accuweather

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `IconValue$$Parcelable`(private val iconValue: IconValue?) : Parcelable, ParcelWrapper<IconValue> {

    override fun getParcel(): IconValue? {
        return iconValue
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel,
                               flags: Int) {
        write(iconValue, dest, flags, IdentityCollection())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<`IconValue$$Parcelable`> = object : Parcelable.Creator<`IconValue$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `IconValue$$Parcelable` {
                return `IconValue$$Parcelable`(read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`IconValue$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(iconValue: IconValue?,
                  parcel: Parcel,
                  flags: Int,
                  identityCollection: IdentityCollection) {
            // -1 means this IconValue is not yet in the collection; any other key is written alone
            // as a reference.
            val identity = identityCollection.getKey(iconValue)
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                parcel.writeInt(identityCollection.put(iconValue))
                // -1 marks a null Icon; otherwise 1 is followed by the value. Read keeps this
                // order: Icon, then IconPhrase.
                if (iconValue!!.Icon == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(iconValue.Icon!!)
                }
                // writeString carries null by itself, so IconPhrase needs no presence flag.
                parcel.writeString(iconValue.IconPhrase)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel,
                 identityCollection: IdentityCollection): IconValue? {
            val id = parcel.readInt()
            // A key seen earlier in this parcel returns the object already rebuilt for it.
            return if (identityCollection.containsKey(id)) {
                // A key still only reserved is treated as an instance loop and stops the read.
                if (identityCollection.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                identityCollection.get(id) as IconValue?
            } else {
                // The new IconValue sits under a reserved key while its fields are read.
                val reservedId = identityCollection.reserve()
                val iconValue = IconValue()
                identityCollection.put(reservedId, iconValue)
                // The first readInt is the flag, and only a non-negative flag is followed by a
                // second readInt, so -1, "Sunny" gives a null Icon with IconPhrase "Sunny", while
                // 1, 7, "Sunny" gives Icon 7.
                iconValue.Icon = if (parcel.readInt() < 0) null else parcel.readInt()
                iconValue.IconPhrase = parcel.readString()
                // Stored under the parcel's key so later references in this parcel resolve to the
                // same instance.
                identityCollection.put(id, iconValue)

                iconValue
            }
        }
    }
}

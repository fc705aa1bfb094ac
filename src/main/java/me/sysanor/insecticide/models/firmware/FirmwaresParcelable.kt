/*
 * Moves a Firmwares listing through an Android Parcel, writing name, maxKeys and isTruncated, then
 * an entry count, then each Firmware through Firmware$$Parcelable.write with the same
 * IdentityCollection, then prefix and marker. Sharing one collection across the listing and its
 * entries means an entry instance repeated in the list is written in full once and afterwards only
 * by identity.
 */
package me.sysanor.insecticide.models.firmware

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Parcelable wrapper for [Firmwares]; the instance identity is written first, then its fields,
 * with each firmware entry through the Firmware wrapper.
 */
class `Firmwares$$Parcelable`(private var firmwares: Firmwares?) : Parcelable, ParcelWrapper<Firmwares> {

    override fun describeContents() = 0

    override fun getParcel() = firmwares

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(firmwares, parcel, flags, IdentityCollection())
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<`Firmwares$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `Firmwares$$Parcelable` {
                return `Firmwares$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`Firmwares$$Parcelable`?> {
                return arrayOfNulls<`Firmwares$$Parcelable`>(size)
            }
        }

        @JvmStatic
        fun write(firmwares: Firmwares?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            var identity = identityMap.getKey(firmwares)
            if (identity != -1) {
                parcel.writeInt(identity)
                return
            } else {
                identity = identityMap.put(firmwares)
                parcel.writeInt(identity)
                // read() takes the fields back in this order; a null list is written as -1.
                parcel.writeString(firmwares?.name)
                parcel.writeString(firmwares?.maxKeys)
                parcel.writeString(firmwares?.isTruncated)
                // For example, a list of two entries writes 2 followed by two Firmware records. An
                // empty list writes 0, and read() yields an empty list. A null list writes -1, and
                // read() leaves firmwares null.
                parcel.writeInt(firmwares?.firmwares?.size ?: -1)
                // If the same Firmware instance appears twice, the second pass writes only its
                // identity, and read() puts that one instance at both positions.
                firmwares?.firmwares?.forEach { `Firmware$$Parcelable`.write(it, parcel, flags, identityMap) }
                parcel.writeString(firmwares?.prefix)
                parcel.writeString(firmwares?.marker)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): Firmwares {
            val firmwares: Firmwares
            val identity = parcel.readInt()
            if (identityMap.containsKey(identity)) {
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                firmwares = identityMap.get(identity) as Firmwares
            } else {
                val reservation = identityMap.reserve()
                // Unlike Firmware, the object is created empty and registered under the
                // reservation before any field is read, then filled through its mutable fields.
                firmwares = Firmwares()
                identityMap.put(reservation, firmwares)
                firmwares.name = parcel.readString()
                firmwares.maxKeys = parcel.readString()
                firmwares.isTruncated = parcel.readString()
                val count = parcel.readInt()
                // Entries are read in list order with the shared identityMap, matching the writes.
                firmwares.firmwares = if (count < 0) null else List(count) { `Firmware$$Parcelable`.read(parcel, identityMap) }
                firmwares.prefix = parcel.readString()
                firmwares.marker = parcel.readString()
                // The stream identity is registered only after all fields and entries have been
                // read.
                identityMap.put(identity, firmwares)
            }
            return firmwares
        }
    }
}

/*
 * Moves a Firmware through an Android Parcel: writeToParcel and createFromParcel each start a
 * fresh IdentityCollection and hand off to the companion's write and read, which
 * Firmwares$$Parcelable also calls with its shared collection. write and read must see the same
 * sequence of instances, because a repeated instance is sent only as its identity number.
 */
package me.sysanor.insecticide.models.firmware

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Parcelable wrapper for [Firmware]; the instance identity is written first, then its fields.
 */
class `Firmware$$Parcelable`(private var firmware: Firmware?) : Parcelable, ParcelWrapper<Firmware> {

    override fun describeContents() = 0

    override fun getParcel() = firmware

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(firmware, parcel, flags, IdentityCollection())
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<`Firmware$$Parcelable`> = object : Parcelable.Creator<`Firmware$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `Firmware$$Parcelable` {
                return `Firmware$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`Firmware$$Parcelable`?> {
                return arrayOfNulls<`Firmware$$Parcelable`>(size)
            }
        }

        @JvmStatic
        fun write(firmware: Firmware?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            // A key of -1 means this instance has not yet been written under this identityMap;
            // otherwise only the earlier identity goes out, and read() resolves it to the same
            // object.
            var identity = identityMap.getKey(firmware)
            if (identity != -1) {
                parcel.writeInt(identity)
                return
            } else {
                // If firmware is null and gets a new identity, five null strings follow, so read()
                // rebuilds a Firmware with every field null rather than returning null.
                identity = identityMap.put(firmware)
                parcel.writeInt(identity)
                // read() takes the fields back in this order.
                parcel.writeString(firmware?.eTag)
                parcel.writeString(firmware?.fileName)
                parcel.writeString(firmware?.storageClass)
                parcel.writeString(firmware?.lastModified)
                parcel.writeString(firmware?.size)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): Firmware {
            val firmware: Firmware
            val identity = parcel.readInt()
            if (identityMap.containsKey(identity)) {
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                firmware = identityMap.get(identity) as Firmware
            } else {
                // The object is stored under both the reservation and the stream identity, so a
                // later record that repeats this identity gets this same instance from the branch
                // above.
                val reservation = identityMap.reserve()
                // Kotlin evaluates the arguments left to right, so the five reads fill eTag,
                // fileName, storageClass, lastModified and size in the order write() wrote them.
                firmware = Firmware(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
                identityMap.put(reservation, firmware)
                identityMap.put(identity, firmware)
            }
            return firmware
        }
    }
}

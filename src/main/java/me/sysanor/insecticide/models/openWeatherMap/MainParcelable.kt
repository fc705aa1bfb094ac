/*
 * Converts a Main, which carries one nullable float temperature, to and from an Android Parcel.
 * write emits an int id, then -1 for a null temp, or 1 followed by the float. read consumes the
 * same fields in the same order. A fresh IdentityCollection per writeToParcel or createFromParcel
 * call keeps ids local to one parcel, and a repeated Main instance is written once and restored as
 * the same object.
 */
package me.sysanor.insecticide.models.openWeatherMap

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `Main$$Parcelable` : Parcelable, ParcelWrapper<Main> {
    private val main: Main

    constructor(main: Main) {
        this.main = main
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        `Main$$Parcelable`.Companion.write(this.main, dest, flags, IdentityCollection())
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): Main? {
        return this.main
    }


    companion object {

        @JvmStatic
        fun write(main: Main?, parcel: Parcel, flags: Int, identityCollection: IdentityCollection) {
            val id = identityCollection.getKey(main)
            if (id != -1) {
                parcel.writeInt(id)
            } else {
                val mainId = identityCollection.put(main)
                parcel.writeInt(mainId)
                if (main!!.temp == null) {
                    parcel.writeInt(-1)
                } else {
                    // The 1 is only a presence marker: read treats any non-negative value as
                    // present and then reads the float.
                    parcel.writeInt(1)
                    parcel.writeFloat(main.temp!!)
                }


            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityCollection: IdentityCollection): Main {
            val __id = parcel.readInt()
            if (identityCollection.containsKey(__id)) {
                if (identityCollection.isReserved(__id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identityCollection.get(__id) as Main
                }
            } else {
                // reserve a slot so that instance loops can be detected
                val reservation = identityCollection.reserve()
                val __instance = Main()
                identityCollection.put(reservation, __instance)

                // This int is the presence flag written before temp: -1 yields null, and 1 means a
                // float follows.
                val size = parcel.readInt()
                val temp: Float?
                if (size < 0) {
                    temp = null
                } else {
                    temp = parcel.readFloat()
                }
                __instance.temp = temp
                identityCollection.put(__id, __instance)
                return __instance
            }

        }

        @JvmField val CREATOR = object : Parcelable.Creator<`Main$$Parcelable`> {

            override fun createFromParcel(parcel: Parcel): `Main$$Parcelable` {
                // Each top-level read starts with an empty IdentityCollection, so ids from another
                // parcel never resolve here.
                return `Main$$Parcelable`(`Main$$Parcelable`.Companion.read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int) = arrayOfNulls<`Main$$Parcelable`>(size)

        }
    }
}

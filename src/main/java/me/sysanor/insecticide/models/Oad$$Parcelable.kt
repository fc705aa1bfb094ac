/*
 * Lets an Oad cross an Android Parcel; its single status string is written and read by reflection
 * through InjectionUtil, after an identity int. A top-level write or createFromParcel starts an
 * empty IdentityCollection, while the companion write and read can be called by other wrappers
 * with a shared one.
 */
package me.sysanor.insecticide.models

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `Oad$$Parcelable`(private var oad: Oad?) : Parcelable, ParcelWrapper<Oad> {

    override fun writeToParcel(out: Parcel, flags: Int) {
        write(oad, out, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): Oad? {
        return oad
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<`Oad$$Parcelable`> = object : Parcelable.Creator<`Oad$$Parcelable`> {
            // Returns an array of nulls of the requested length, as Parcelable.Creator expects.
            override fun newArray(size: Int): Array<`Oad$$Parcelable`?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): `Oad$$Parcelable` {
                return `Oad$$Parcelable`(read(parcel, IdentityCollection()))
            }
        }

        @JvmStatic
        fun write(oad: Oad?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            // A known instance gets only its key. -1 means first sighting, so the key from put and
            // then the status string follow.
            val key = identityMap.getKey(oad)
            if (key != -1) {
                parcel.writeInt(key)
            } else {
                parcel.writeInt(identityMap.put(oad))
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, Oad::class.java, oad, "status") as String?)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): Oad? {
            val identity = parcel.readInt()
            val oad: Oad?

            if (identityMap.containsKey(identity)) {
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                oad = identityMap.get(identity) as Oad?
            } else {
                // The empty Oad is registered before status is read, then again under the identity
                // from the parcel, so repeated identities later in the same read yield this same
                // object.
                val tempKey = identityMap.reserve()
                oad = Oad()
                identityMap.put(tempKey, oad)

                InjectionUtil.setField(Oad::class.java, oad, "status", parcel.readString())

                identityMap.put(identity, oad)
            }

            return oad
        }
    }
}

/*
 * Wraps a HeaterTune so it can be passed through an Android Parcel, writing and reading its four
 * string fields by reflection through InjectionUtil. writeToParcel and CREATOR.createFromParcel
 * each start a fresh IdentityCollection and hand off to the companion write and read, which other
 * wrappers can also call with a shared collection. Both sides rely on the same field order and on
 * the identity int that comes before the fields.
 */
package me.sysanor.insecticide.models

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `HeaterTune$$Parcelable`(private var heaterTune: HeaterTune?) : Parcelable, ParcelWrapper<HeaterTune> {

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A new IdentityCollection per top-level write means identities are only matched across
        // objects written within this one call.
        write(heaterTune, out, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): HeaterTune? {
        return heaterTune
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<`HeaterTune$$Parcelable`> = object : Parcelable.Creator<`HeaterTune$$Parcelable`> {
            override fun newArray(size: Int): Array<`HeaterTune$$Parcelable`?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): `HeaterTune$$Parcelable` {
                return `HeaterTune$$Parcelable`(read(parcel, IdentityCollection()))
            }
        }

        @JvmStatic
        fun write(heaterTune: HeaterTune?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            // getKey gives -1 when this instance has not yet been written in this pass. Otherwise
            // only its key goes out, and read hands back the same instance, so shared references
            // stay shared.
            val key = identityMap.getKey(heaterTune)
            if (key != -1) {
                parcel.writeInt(key)
            } else {
                parcel.writeInt(identityMap.put(heaterTune))
                // The strings go out in the order onofs, htr, offofs, strthrs, and read must
                // follow exactly that order. It differs from the constructor's order.
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, HeaterTune::class.java, heaterTune, "onofs") as String?)
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, HeaterTune::class.java, heaterTune, "htr") as String?)
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, HeaterTune::class.java, heaterTune, "offofs") as String?)
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, HeaterTune::class.java, heaterTune, "strthrs") as String?)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): HeaterTune? {
            val identity = parcel.readInt()
            val heaterTune: HeaterTune?

            if (identityMap.containsKey(identity)) {
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                heaterTune = identityMap.get(identity) as HeaterTune?
            } else {
                // The empty instance fills a reserved slot before its fields are read, so a nested
                // reference to it resolves. Afterwards it is also stored under the identity read
                // from the parcel.
                val tempKey = identityMap.reserve()
                heaterTune = HeaterTune()
                identityMap.put(tempKey, heaterTune)

                InjectionUtil.setField(HeaterTune::class.java, heaterTune, "onofs", parcel.readString())
                InjectionUtil.setField(HeaterTune::class.java, heaterTune, "htr", parcel.readString())
                InjectionUtil.setField(HeaterTune::class.java, heaterTune, "offofs", parcel.readString())
                InjectionUtil.setField(HeaterTune::class.java, heaterTune, "strthrs", parcel.readString())

                identityMap.put(identity, heaterTune)
            }

            return heaterTune
        }
    }
}

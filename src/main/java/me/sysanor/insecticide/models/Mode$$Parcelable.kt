/*
 * Moves a Mode through an Android Parcel by writing and reading its three strings, htr, gn and
 * mde, with InjectionUtil reflection. An identity int from an IdentityCollection comes before the
 * strings. An instance already seen in the same pass is written as that int alone, and read
 * returns the stored instance for it. writeToParcel and createFromParcel each begin with an empty
 * collection.
 */
package me.sysanor.insecticide.models

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `Mode$$Parcelable`(private var mode: Mode?) : Parcelable, ParcelWrapper<Mode> {

    override fun writeToParcel(out: Parcel, flags: Int) {
        write(mode, out, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): Mode? {
        return mode
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<`Mode$$Parcelable`> = object : Parcelable.Creator<`Mode$$Parcelable`> {
            override fun newArray(size: Int): Array<`Mode$$Parcelable`?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): `Mode$$Parcelable` {
                return `Mode$$Parcelable`(read(parcel, IdentityCollection()))
            }
        }

        @JvmStatic
        fun write(mode: Mode?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            // -1 marks an instance not yet written in this collection.
            val key = identityMap.getKey(mode)
            if (key != -1) {
                parcel.writeInt(key)
            } else {
                parcel.writeInt(identityMap.put(mode))
                // The parcel order is htr, gn, mde, unlike the constructor's mde, htr, gn. Read
                // must use this same order or values land in the wrong fields.
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, Mode::class.java, mode, "htr") as String?)
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, Mode::class.java, mode, "gn") as String?)
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, Mode::class.java, mode, "mde") as String?)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): Mode? {
            val identity = parcel.readInt()
            val mode: Mode?

            if (identityMap.containsKey(identity)) {
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                mode = identityMap.get(identity) as Mode?
            } else {
                // The empty Mode is put in the map before its strings are read, and again under
                // the parcel's identity afterwards, so later references to that identity return
                // this same object.
                val tempKey = identityMap.reserve()
                mode = Mode()
                identityMap.put(tempKey, mode)

                InjectionUtil.setField(Mode::class.java, mode, "htr", parcel.readString())
                InjectionUtil.setField(Mode::class.java, mode, "gn", parcel.readString())
                InjectionUtil.setField(Mode::class.java, mode, "mde", parcel.readString())

                identityMap.put(identity, mode)
            }

            return mode
        }
    }
}

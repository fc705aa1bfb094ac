/*
 * Wraps a Wifi so it can travel in an Android Parcel, writing and reading its five string fields
 * by reflection through InjectionUtil. write and read each take an IdentityCollection, so an
 * object already handled is sent as only its integer id. CREATOR starts each read with a fresh
 * collection, and writeToParcel starts each write with one.
 */
package me.sysanor.insecticide.models

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `Wifi$$Parcelable`(private val wifi: Wifi) : Parcelable, ParcelWrapper<Wifi> {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(wifi, parcel, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): Wifi {
        return wifi
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`Wifi$$Parcelable`> = object : Parcelable.Creator<`Wifi$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `Wifi$$Parcelable` {
                return `Wifi$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`Wifi$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        fun write(wifi: Wifi, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            // getKey returns -1 for an object not seen yet; a known one is written as its id
            // alone, with no fields after it.
            val id = identityMap.getKey(wifi)
            if (id != -1) {
                parcel.writeInt(id)
                return
            }

            // put assigns the new id that read later uses to tell a first occurrence from a
            // repeat.
            parcel.writeInt(identityMap.put(wifi))
            parcel.writeString(InjectionUtil.getField(String::class.java, Wifi::class.java, wifi, "wssid"))
            parcel.writeString(InjectionUtil.getField(String::class.java, Wifi::class.java, wifi, "rssi"))
            parcel.writeString(InjectionUtil.getField(String::class.java, Wifi::class.java, wifi, "capabilities"))
            parcel.writeString(InjectionUtil.getField(String::class.java, Wifi::class.java, wifi, "wcip"))
            parcel.writeString(InjectionUtil.getField(String::class.java, Wifi::class.java, wifi, "wsec"))

        }

        fun read(parcel: Parcel, identityMap: IdentityCollection): Wifi {
            var wifi: Wifi
            val id = parcel.readInt()

            if (identityMap.containsKey(id)) {

                if (identityMap.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }

                wifi = identityMap.get(id) as Wifi

            } else {
                // A reservation slot is taken and filled with the still-empty instance before any
                // field is read. The object is then also stored under the id from the parcel, so
                // later references to that id return this same instance.
                val reservation = identityMap.reserve()
                wifi = Wifi()
                identityMap.put(reservation, wifi)
                // Reads must follow the order write used (wssid, rssi, capabilities, wcip, wsec),
                // since Parcel strings carry no names; swapping two lines would put one field's
                // value into another.
                InjectionUtil.setField(Wifi::class.java, wifi, "wssid", parcel.readString())
                InjectionUtil.setField(Wifi::class.java, wifi, "rssi", parcel.readString())
                InjectionUtil.setField(Wifi::class.java, wifi, "capabilities", parcel.readString())
                InjectionUtil.setField(Wifi::class.java, wifi, "wcip", parcel.readString())
                InjectionUtil.setField(Wifi::class.java, wifi, "wsec", parcel.readString())

                identityMap.put(id, wifi)
            }

            return wifi
        }
    }
}

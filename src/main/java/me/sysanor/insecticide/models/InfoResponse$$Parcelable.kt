/*
 * Carries an InfoResponse through an Android Parcel; its only field, info, is handed to
 * Info$$Parcelable's write and read with the same IdentityCollection. The identity int goes first,
 * then the nested Info's own identity and fields, so read must consume them in that order. A fresh
 * collection is started only at writeToParcel and createFromParcel.
 */
package me.sysanor.insecticide.models

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `InfoResponse$$Parcelable`(private var infoResponse: InfoResponse?) : Parcelable, ParcelWrapper<InfoResponse> {

    override fun writeToParcel(out: Parcel, flags: Int) {
        write(infoResponse, out, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): InfoResponse? {
        return infoResponse
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<`InfoResponse$$Parcelable`> = object : Parcelable.Creator<`InfoResponse$$Parcelable`> {
            override fun newArray(size: Int): Array<`InfoResponse$$Parcelable`?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): `InfoResponse$$Parcelable` {
                return `InfoResponse$$Parcelable`(read(parcel, IdentityCollection()))
            }
        }

        @JvmStatic
        fun write(infoResponse: InfoResponse?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            val key = identityMap.getKey(infoResponse)
            if (key != -1) {
                parcel.writeInt(key)
            } else {
                // The outer object is registered before Info$$Parcelable.write runs, so any later
                // reference to this same InfoResponse in the nested write comes out as its key
                // instead of being written again.
                parcel.writeInt(identityMap.put(infoResponse))
                `Info$$Parcelable`.write(InjectionUtil.getField(Info::class.java, InfoResponse::class.java, infoResponse, "info") as Info?, parcel, flags, identityMap)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): InfoResponse? {
            val identity = parcel.readInt()
            val infoResponse: InfoResponse?

            if (identityMap.containsKey(identity)) {
                if (identityMap.isReserved(identity)) {
                    // Thrown when the identity is in the map only as a reservation, with no
                    // instance yet to return.
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                infoResponse = identityMap.get(identity) as InfoResponse?
            } else {
                val tempKey = identityMap.reserve()
                infoResponse = InfoResponse()
                identityMap.put(tempKey, infoResponse)

                // Passing the same identityMap gives Info entries the same numbering as on the
                // write side.
                InjectionUtil.setField(InfoResponse::class.java, infoResponse, "info", `Info$$Parcelable`.read(parcel, identityMap))

                identityMap.put(identity, infoResponse)
            }

            return infoResponse
        }
    }
}

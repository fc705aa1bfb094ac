/*
 * Converts an OnlineShopsResponse to and from an Android Parcel, handing each GetResult element to
 * GetResult$$Parcelable. writeToParcel and CREATOR each start a fresh IdentityCollection and pass
 * it to the companion write and read. Those pass it on to the nested element calls, so every
 * object in one parcel shares one id space. The record is an int id, then an int count or -1 for a
 * null list, then each element's record, and read must consume the fields in exactly that order.
 * An object met again within the same write is stored as its id only, and read returns the earlier
 * instance for it.
 */
package me.sysanor.insecticide.models.onlineShops

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `OnlineShopsResponse$$Parcelable` : Parcelable, ParcelWrapper<OnlineShopsResponse> {
    private val onlineShopsResponse: OnlineShopsResponse

    constructor(onlineShopsResponse: OnlineShopsResponse) {
        this.onlineShopsResponse = onlineShopsResponse
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        `OnlineShopsResponse$$Parcelable`.Companion.write(this.onlineShopsResponse, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): OnlineShopsResponse? {
        return this.onlineShopsResponse
    }


    companion object {

        @JvmStatic
        fun write(onlineShopsResponse: OnlineShopsResponse?, parcel: Parcel, flags: Int, identityCollection: IdentityCollection) {
            // getKey yields -1 for an object not yet written. Any other value means this instance
            // was already serialized into this parcel, so only its id is emitted as a
            // back-reference.
            val id = identityCollection.getKey(onlineShopsResponse)
            if (id != -1) {
                parcel.writeInt(id)
            } else {
                val onlineShopsResponseId = identityCollection.put(onlineShopsResponse)
                parcel.writeInt(onlineShopsResponseId)
                // -1 marks a null list so read can tell it apart from an empty one, which writes a
                // count of 0 and no element records.
                if (onlineShopsResponse!!.getResult == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(onlineShopsResponse.getResult!!.size)
                    for (getResultsValue in onlineShopsResponse.getResult!!) {

                        `GetResult$$Parcelable`.write(getResultsValue, parcel, flags, identityCollection)
                    }
                }


            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityCollection: IdentityCollection): OnlineShopsResponse {
            val __id = parcel.readInt()
            // A still-reserved id means its object is not finished, so the read stops with an
            // exception. A finished id returns the stored instance, so shared references stay
            // shared.
            if (identityCollection.containsKey(__id)) {
                if (identityCollection.isReserved(__id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identityCollection.get(__id) as OnlineShopsResponse
                }
            } else {
                // reserve a slot so that instance loops can be detected
                val reservation = identityCollection.reserve()
                val __instance = OnlineShopsResponse()
                identityCollection.put(reservation, __instance)

                val size = parcel.readInt()
                val getResults: ArrayList<GetResult>?
                if (size < 0) {
                    getResults = null
                } else {
                    getResults = ArrayList<GetResult>(size)
                    for (i in 0..size - 1) {
                        getResults.add(`GetResult$$Parcelable`.read(parcel, identityCollection)!!)
                    }
                }
                __instance.getResult = getResults
                identityCollection.put(__id, __instance)
                return __instance
            }

        }

        @JvmField val CREATOR = object : Parcelable.Creator<`OnlineShopsResponse$$Parcelable`> {

            override fun createFromParcel(parcel: Parcel): `OnlineShopsResponse$$Parcelable` {
                return `OnlineShopsResponse$$Parcelable`(`OnlineShopsResponse$$Parcelable`.Companion.read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int) = arrayOfNulls<`OnlineShopsResponse$$Parcelable`>(size)

        }
    }
}

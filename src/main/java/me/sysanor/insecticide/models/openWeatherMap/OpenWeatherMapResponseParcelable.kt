/*
 * Converts an OpenWeatherMapResponse to and from an Android Parcel by combining the Weather and
 * Main converters. write emits the response id, then the weather list as a count or -1 followed by
 * Weather records, then a nested Main record. read consumes them in the same order, so the list
 * must be fully read before Main starts. One IdentityCollection is shared across the whole tree,
 * so a Weather or Main instance that appears twice is written once and restored as a single shared
 * object.
 */
package me.sysanor.insecticide.models.openWeatherMap

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `OpenWeatherMapResponse$$Parcelable` : Parcelable, ParcelWrapper<OpenWeatherMapResponse> {
    private val openWeatherMapResponse: OpenWeatherMapResponse

    constructor(openWeatherMapResponse: OpenWeatherMapResponse) {
        this.openWeatherMapResponse = openWeatherMapResponse
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        `OpenWeatherMapResponse$$Parcelable`.Companion.write(this.openWeatherMapResponse, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): OpenWeatherMapResponse? {
        return this.openWeatherMapResponse
    }


    companion object {

        @JvmStatic
        fun write(openWeatherMapResponse: OpenWeatherMapResponse?, parcel: Parcel, flags: Int, identityCollection: IdentityCollection) {
            // -1 from getKey means this response is new to the collection. Otherwise only its id
            // is written and the fields are skipped, matching how read handles known ids.
            val id = identityCollection.getKey(openWeatherMapResponse)
            if (id != -1) {
                parcel.writeInt(id)
            } else {
                val openWeatherMapResponseId = identityCollection.put(openWeatherMapResponse)
                parcel.writeInt(openWeatherMapResponseId)
                if (openWeatherMapResponse!!.weather == null) {
                    parcel.writeInt(-1)
                } else {
                    // Example: three weather entries write 3 then three Weather records, while a
                    // null list writes -1 and no records follow.
                    parcel.writeInt(openWeatherMapResponse.weather!!.size)
                    for (weatherValue in openWeatherMapResponse.weather!!) {

                        `Weather$$Parcelable`.write(weatherValue, parcel, flags, identityCollection)
                    }
                }


                // Main follows the whole weather list, so its record begins right after the last
                // Weather record.
                `Main$$Parcelable`.write(openWeatherMapResponse.main, parcel, flags, identityCollection)


            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityCollection: IdentityCollection): OpenWeatherMapResponse {
            val __id = parcel.readInt()
            if (identityCollection.containsKey(__id)) {
                if (identityCollection.isReserved(__id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identityCollection.get(__id) as OpenWeatherMapResponse
                }
            } else {
                // reserve a slot so that instance loops can be detected
                val reservation = identityCollection.reserve()
                // The response is created empty and filled field by field, which relies on the
                // no-argument constructor that the default values provide.
                val __instance = OpenWeatherMapResponse()
                identityCollection.put(reservation, __instance)

                val size = parcel.readInt()
                val weathers: ArrayList<Weather>?
                if (size < 0) {
                    weathers = null
                } else {
                    weathers = ArrayList<Weather>(size)
                    for (i in 0..size - 1) {
                        weathers.add(`Weather$$Parcelable`.read(parcel, identityCollection)!!)
                    }
                }
                __instance.weather = weathers

                // read may return an instance already built earlier in this parcel when this Main
                // id was seen before.
                val main = `Main$$Parcelable`.read(parcel, identityCollection)
                __instance.main = main


                identityCollection.put(__id, __instance)
                return __instance
            }

        }

        @JvmField val CREATOR = object : Parcelable.Creator<`OpenWeatherMapResponse$$Parcelable`> {

            override fun createFromParcel(parcel: Parcel): `OpenWeatherMapResponse$$Parcelable` {
                return `OpenWeatherMapResponse$$Parcelable`(`OpenWeatherMapResponse$$Parcelable`.Companion.read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int) = arrayOfNulls<`OpenWeatherMapResponse$$Parcelable`>(size)

        }
    }
}

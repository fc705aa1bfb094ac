/*
 * Wraps a Weather so it can travel in Android parcels, using static write and read helpers that
 * share an IdentityCollection. Writing emits an integer identity first, and adds the icon only the
 * first time an instance is seen, so a repeated reference becomes a back-reference. Reading
 * mirrors this: a known identity returns the cached object, while a new one builds a Weather,
 * fills it and records it. Write and read must keep the same field order.
 */
package me.sysanor.insecticide.models.openWeatherMap

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

open class `Weather$$Parcelable`(private var weather: Weather?) : Parcelable, ParcelWrapper<Weather> {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        `Weather$$Parcelable`.write(weather, parcel, flags, IdentityCollection())
    }

    override fun getParcel(): Weather? {
        return weather
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<`Weather$$Parcelable`> = object : Parcelable.Creator<`Weather$$Parcelable`> {
            override fun newArray(size: Int): Array<`Weather$$Parcelable`?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): `Weather$$Parcelable` {
                return `Weather$$Parcelable`(`Weather$$Parcelable`.read(parcel, IdentityCollection()))
            }
        }

        @JvmStatic
        fun write(entity: Weather?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            // getKey returns -1 when this instance has not been written yet. Otherwise only its
            // identity is written.
            var identity = identityMap.getKey(entity)
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                identity = identityMap.put(entity)
                parcel.writeInt(identity)
                parcel.writeString(entity!!.icon)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): Weather? {
            val identity = parcel.readInt()
            var entity: Weather?
            if (identityMap.containsKey(identity)) {
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization " + "cannot continue.  This error is most likely due to using @ParcelConstructor or " + "@ParcelFactory.")
                }
                entity = identityMap.get(identity) as Weather?
            } else {
                // A reservation slot is taken before fields are read. A reference back to an
                // instance still being built then hits the isReserved check instead of recursing.
                val reservation = identityMap.reserve()
                entity = Weather()
                identityMap.put(reservation, entity)
                entity.icon = parcel.readString()
                identityMap.put(identity, entity)
            }
            return entity
        }
    }
}

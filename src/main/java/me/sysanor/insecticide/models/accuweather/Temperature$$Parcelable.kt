/*
 * Moves a Temperature through an Android Parcel by writing an identity key and then handing its
 * Maximum and Minimum RangeValue fields to RangeValue$$Parcelable with the same
 * IdentityCollection. Because the collection is shared across the nested calls, a RangeValue
 * object used as both Maximum and Minimum is written once and the second occurrence becomes a key
 * reference. After reading, both fields point to one instance. read must call the nested reads in
 * the same order as write.
 */
package me.sysanor.insecticide.models.accuweather

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `Temperature$$Parcelable`(private val temperature: Temperature?) : Parcelable, ParcelWrapper<Temperature> {

    override fun getParcel(): Temperature? {
        return temperature
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel,
                               flags: Int) {
        write(temperature, dest, flags, IdentityCollection())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<`Temperature$$Parcelable`> = object : Parcelable.Creator<`Temperature$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `Temperature$$Parcelable` {
                return `Temperature$$Parcelable`(
                    read(
                        source,
                        IdentityCollection()
                    )
                )
            }

            override fun newArray(size: Int): Array<`Temperature$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(temperature: Temperature?,
                  parcel: Parcel,
                  flags: Int,
                  identityCollection: IdentityCollection) {
            val identity = identityCollection.getKey(temperature)
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                parcel.writeInt(identityCollection.put(temperature))
                // Maximum is written before Minimum, opposite to their declaration order in
                // Temperature; read follows this order, not the declaration.
                `RangeValue$$Parcelable`.write(temperature!!.Maximum, parcel, flags, identityCollection)
                `RangeValue$$Parcelable`.write(temperature.Minimum, parcel, flags, identityCollection)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel,
                 identityCollection: IdentityCollection): Temperature? {
            val id = parcel.readInt()
            return if (identityCollection.containsKey(id)) {
                if (identityCollection.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                identityCollection.get(id) as Temperature?
            } else {
                val reservedId = identityCollection.reserve()
                val temperature = Temperature()
                // The placeholder is registered before the nested RangeValue reads, which receive
                // the same collection, so they can resolve or reject keys already handed out.
                identityCollection.put(reservedId, temperature)
                temperature.Maximum = `RangeValue$$Parcelable`.read(parcel, identityCollection)
                temperature.Minimum = `RangeValue$$Parcelable`.read(parcel, identityCollection)
                // After this, any later key equal to id yields this Temperature.
                identityCollection.put(id, temperature)

                temperature
            }
        }
    }
}

/*
 * Moves a RangeValue through an Android Parcel: an identity key, then Value as a flag plus double,
 * Unit as a string, and UnitType as a flag plus int, and read rebuilds it in that order.
 * writeToParcel and CREATOR each start a fresh IdentityCollection, so an instance already in it is
 * written or resolved as a key instead of a second copy. The flags let a null number come back as
 * null rather than as 0.
 */
package me.sysanor.insecticide.models.accuweather

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `RangeValue$$Parcelable`(private val rangeValue: RangeValue?) : Parcelable, ParcelWrapper<RangeValue> {

    override fun getParcel(): RangeValue? {
        return rangeValue
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel,
                               flags: Int) {
        write(rangeValue, dest, flags, IdentityCollection())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<`RangeValue$$Parcelable`> = object : Parcelable.Creator<`RangeValue$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `RangeValue$$Parcelable` {
                return `RangeValue$$Parcelable`(read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`RangeValue$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(rangeValue: RangeValue?,
                  parcel: Parcel,
                  flags: Int,
                  identityCollection: IdentityCollection) {
            // -1 means this RangeValue is not yet in the collection; any other key is written
            // alone as a reference.
            val identity = identityCollection.getKey(rangeValue)
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                parcel.writeInt(identityCollection.put(rangeValue))
                // -1 marks a null number; otherwise 1 is followed by the value. Read keeps this
                // order: Value, Unit, UnitType.
                if (rangeValue!!.Value == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeDouble(rangeValue.Value!!)
                }
                // writeString carries null by itself, so Unit needs no presence flag.
                parcel.writeString(rangeValue.Unit)
                if (rangeValue.UnitType == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(rangeValue.UnitType!!)
                }
            }
        }

        @JvmStatic
        fun read(parcel: Parcel,
                 identityCollection: IdentityCollection): RangeValue? {
            val id = parcel.readInt()
            // A key seen earlier in this parcel returns the object already rebuilt for it; a key
            // still only reserved is treated as an instance loop.
            return if (identityCollection.containsKey(id)) {
                if (identityCollection.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                identityCollection.get(id) as RangeValue?
            } else {
                // The new RangeValue sits under a reserved key while its fields are read.
                val reservedId = identityCollection.reserve()
                val rangeValue = RangeValue()
                identityCollection.put(reservedId, rangeValue)
                // For Value 21.5 the parcel holds 1 then the double 21.5, which read turns back
                // into 21.5; a -1 flag means no double follows and Value stays null.
                rangeValue.Value = if (parcel.readInt() < 0) null else parcel.readDouble()
                rangeValue.Unit = parcel.readString()
                // Same flag rule as Value, with an int after a non-negative flag, so 1, 18 gives
                // UnitType 18 and -1 gives null.
                rangeValue.UnitType = if (parcel.readInt() < 0) null else parcel.readInt()
                // Stored under the parcel's key so later references in this parcel resolve to the
                // same instance.
                identityCollection.put(id, rangeValue)

                rangeValue
            }
        }
    }
}

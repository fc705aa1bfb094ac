/*
 * Flattens a Forecast into an Android Parcel and rebuilds it through static write and read methods
 * that must visit fields in the same order. Each top-level call creates an IdentityCollection and
 * passes it to the nested IconValue and Temperature helpers. An object met twice is therefore
 * written once and afterwards only by its key. CREATOR is the entry point Android uses to restore
 * the wrapper.
 */
package me.sysanor.insecticide.models.accuweather

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `Forecast$$Parcelable`(private val forecast: Forecast?) : Parcelable, ParcelWrapper<Forecast> {
	override fun getParcel(): Forecast? {
		return forecast
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		`Forecast$$Parcelable`.write(forecast, parcel, flags, IdentityCollection())
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<`Forecast$$Parcelable`> = object : Parcelable.Creator<`Forecast$$Parcelable`> {
			override fun createFromParcel(parcel: Parcel): `Forecast$$Parcelable` {
				return `Forecast$$Parcelable`(`Forecast$$Parcelable`.read(parcel, IdentityCollection()))
			}

			override fun newArray(size: Int): Array<`Forecast$$Parcelable`?> {
				return arrayOfNulls(size)
			}
		}

		@JvmStatic
		fun write(forecast: Forecast?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
			val identityKey = identityMap.getKey(forecast)
			// An instance already written is stored only by its identity key
			if (identityKey != -1) {
				parcel.writeInt(identityKey)
			} else {
				// On first sighting the key returned by put is written, then every field follows
				// in the order read expects: Date, Sources, EpochDate, Night, Temperature, Link,
				// Day, MobileLink.
				parcel.writeInt(identityMap.put(forecast))
				parcel.writeString(forecast!!.Date)
				if (forecast.Sources == null) {
					// A list is prefixed by its size, or by -1 for null, so an empty list (size 0)
					// and a null list stay distinct when read back.
					parcel.writeInt(-1)
				} else {
					parcel.writeInt(forecast.Sources!!.size)
					for (string in forecast.Sources!!) {
						parcel.writeString(string)
					}
				}
				if (forecast.EpochDate == null) {
					// EpochDate uses the same marker: -1 for null, or 1 followed by the long
					// value.
					parcel.writeInt(-1)
				} else {
					parcel.writeInt(1)
					parcel.writeLong(forecast.EpochDate!!.toLong())
				}
				// Nested objects share this identityMap, so an IconValue or Temperature used in
				// several places keeps a single identity.
				`IconValue$$Parcelable`.write(forecast.Night, parcel, flags, identityMap)
				`Temperature$$Parcelable`.write(forecast.Temperature, parcel, flags, identityMap)
				parcel.writeString(forecast.Link)
				`IconValue$$Parcelable`.write(forecast.Day, parcel, flags, identityMap)
				parcel.writeString(forecast.MobileLink)
			}
		}

		@JvmStatic
		fun read(parcel: Parcel, identityMap: IdentityCollection): Forecast? {
			val identity = parcel.readInt()

			val forecast: Forecast?

			if (identityMap.containsKey(identity)) {
				// A key that is known but still reserved belongs to an object whose fields are
				// still being read, which is reported as a loop.
				if (identityMap.isReserved(identity)) {
					throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot " + "continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
				}
				forecast = identityMap.get(identity) as Forecast?
			} else {
				// The empty Forecast is registered under a reserved token before its fields are
				// read, and under the parcel's identity only once it is complete.
				val mapToken = identityMap.reserve()
				val created = Forecast()
				identityMap.put(mapToken, created)
				created.Date = parcel.readString()
				var Sources__Size = parcel.readInt()
				var Sources: ArrayList<String>? = null
				if (Sources__Size < 0) {
					Sources = null
				} else {
					Sources = ArrayList<String>(Sources__Size)
					// For a size of 0 this range is empty and the loop does not run, so Sources
					// becomes an empty list rather than null.
					for (i in 0..Sources__Size - 1) {
						Sources.add(parcel.readString())
					}
				}
				created.Sources = Sources
				var EpochDate__Size = parcel.readInt()
				var EpochDate: Long? = null
				if (EpochDate__Size < 0) {
					EpochDate = null
				} else {
					EpochDate = parcel.readLong()
				}
				created.EpochDate = EpochDate
				created.Night = `IconValue$$Parcelable`.read(parcel, identityMap)
				created.Temperature = `Temperature$$Parcelable`.read(parcel, identityMap)
				created.Link = parcel.readString()
				created.Day = `IconValue$$Parcelable`.read(parcel, identityMap)
				created.MobileLink = parcel.readString()
				forecast = created
				identityMap.put(identity, forecast)
			}

			return forecast
		}
	}
}

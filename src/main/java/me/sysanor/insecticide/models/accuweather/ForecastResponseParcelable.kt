/*
 * Writes a ForecastResponse into an Android Parcel and reads it back by passing the Headline and
 * each Forecast to their own parcelable helpers. write and read must agree on order: identity key,
 * Headline, then the DailyForecasts count followed by each forecast. One IdentityCollection is
 * created per top-level write or restore and passed down to every nested call.
 */
package me.sysanor.insecticide.models.accuweather

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `ForecastResponse$$Parcelable`(private val forecastResponse: ForecastResponse?) : Parcelable, ParcelWrapper<ForecastResponse> {
	override fun getParcel(): ForecastResponse? {
		return forecastResponse
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		`ForecastResponse$$Parcelable`.write(forecastResponse, parcel, flags, IdentityCollection())
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<`ForecastResponse$$Parcelable`> = object : Parcelable.Creator<`ForecastResponse$$Parcelable`> {
			override fun createFromParcel(parcel: Parcel): `ForecastResponse$$Parcelable` {
				return `ForecastResponse$$Parcelable`(`ForecastResponse$$Parcelable`.read(parcel, IdentityCollection()))
			}

			override fun newArray(size: Int): Array<`ForecastResponse$$Parcelable`?> {
				return arrayOfNulls(size)
			}
		}

		@JvmStatic
		fun write(forecastResponse: ForecastResponse?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
			val identityKey = identityMap.getKey(forecastResponse)
			// An instance already written is stored only by its identity key
			if (identityKey != -1) {
				parcel.writeInt(identityKey)
			} else {
				parcel.writeInt(identityMap.put(forecastResponse))
				`Headline$$Parcelable`.write(forecastResponse!!.Headline, parcel, flags, identityMap)
				if (forecastResponse.DailyForecasts == null) {
					// -1 marks a null list and 0 marks an empty one, and read turns a negative
					// count back into null.
					parcel.writeInt(-1)
				} else {
					parcel.writeInt(forecastResponse.DailyForecasts!!.size)
					for (dailyForecastsT in forecastResponse.DailyForecasts!!) {
						// Each forecast shares the map, so a Forecast that appears twice in the
						// list is written in full once, then only as its key.
						`Forecast$$Parcelable`.write(dailyForecastsT, parcel, flags, identityMap)
					}
				}
			}
		}

		@JvmStatic
		fun read(parcel: Parcel, identityMap: IdentityCollection): ForecastResponse? {
			val identity = parcel.readInt()

			val forecastResponse: ForecastResponse?

			if (identityMap.containsKey(identity)) {
				if (identityMap.isReserved(identity)) {
					throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot " + "continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
				}
				forecastResponse = identityMap.get(identity) as ForecastResponse?
			} else {
				// The empty ForecastResponse is registered under a reserved token before Headline
				// and the forecasts are read, and under the parcel's identity only afterwards.
				val mapToken = identityMap.reserve()
				val created = ForecastResponse()
				identityMap.put(mapToken, created)
				created.Headline = `Headline$$Parcelable`.read(parcel, identityMap)
				var DailyForecasts__Size = parcel.readInt()
				var DailyForecasts: ArrayList<Forecast?>? = null
				if (DailyForecasts__Size < 0) {
					DailyForecasts = null
				} else {
					DailyForecasts = ArrayList<Forecast?>(DailyForecasts__Size)
					for (i in 0..DailyForecasts__Size - 1) {
						// An element whose key was already seen resolves to the instance rebuilt
						// earlier, not to a new copy.
						val dailyForecastsT = `Forecast$$Parcelable`.read(parcel, identityMap)
						DailyForecasts.add(dailyForecastsT)
					}
				}
				// The list is built with nullable Forecast elements and cast to the property's
				// non-null element type.
				created.DailyForecasts = DailyForecasts as List<Forecast>?
				forecastResponse = created
				identityMap.put(identity, forecastResponse)
			}

			return forecastResponse
		}
	}
}

/*
 * Converts a BottleEolResetTrackingEvent to and from an Android Parcel as an identity key plus
 * four nullable strings. write emits the fields in the order gn, dn, ocn, dcn, and read must
 * consume them in that same order or every field shifts. Both methods share an IdentityCollection,
 * so a repeated instance is written as its key only and resolves to the same object on read.
 */
package me.sysanor.insecticide.models.tracking.events

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

// Parceler resolves this wrapper by its "$$Parcelable" name
class `BottleEolResetTrackingEvent$$Parcelable` (private var bottleEolResetTrackingEvent: BottleEolResetTrackingEvent ) : Parcelable, ParcelWrapper<BottleEolResetTrackingEvent>
{
	companion object
	{
		@JvmField val CREATOR: Parcelable.Creator<`BottleEolResetTrackingEvent$$Parcelable`> = object : Parcelable.Creator<`BottleEolResetTrackingEvent$$Parcelable`>
		{
			override fun createFromParcel(parcel: Parcel): `BottleEolResetTrackingEvent$$Parcelable` =
					`BottleEolResetTrackingEvent$$Parcelable`(`BottleEolResetTrackingEvent$$Parcelable`.read(parcel, IdentityCollection()))

			override fun newArray(size: Int): Array<`BottleEolResetTrackingEvent$$Parcelable`?> = kotlin.arrayOfNulls(size)
		}

		@JvmStatic
		fun write(bottleEolResetTrackingEvent: BottleEolResetTrackingEvent?, parcel: Parcel, flags: Int, identity: IdentityCollection)
		{
			val key = identity.getKey(bottleEolResetTrackingEvent)
			// A key other than -1 means this event was already written through this collection.
			if (key != -1)
				parcel.writeInt(key)
			else
			{
				// put assigns the key written here. If the event is null and has no key, the !!
				// throws.
				parcel.writeInt(identity.put(bottleEolResetTrackingEvent))
				parcel.writeString(bottleEolResetTrackingEvent!!.gn)
				parcel.writeString(bottleEolResetTrackingEvent.dn)
				parcel.writeString(bottleEolResetTrackingEvent.ocn)
				parcel.writeString(bottleEolResetTrackingEvent.dcn)
			}
		}

		@JvmStatic
		fun read(parcel: Parcel, identity: IdentityCollection): BottleEolResetTrackingEvent
		{
			val identityKey = parcel.readInt()
			val result: BottleEolResetTrackingEvent

			if (identity.containsKey(identityKey))
			{
				// A reserved key marks an instance still being filled in, so reaching it again
				// means a loop.
				if (identity.isReserved(identityKey))
					throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")

				result = identity.get(identityKey) as BottleEolResetTrackingEvent
			}
			else
			{
				val reservedKey = identity.reserve()
				result = BottleEolResetTrackingEvent()

				// The reserved slot holds the new instance while its strings are read.
				identity.put(reservedKey, result)

				result.gn = parcel.readString()
				result.dn = parcel.readString()
				result.ocn = parcel.readString()
				result.dcn = parcel.readString()

				// The instance is bound to the parcel's key, so later references to that key
				// return this object.
				identity.put(identityKey, result)
			}
			return result
		}
	}

	override fun describeContents(): Int = 0

	override fun writeToParcel(parcel: Parcel, flag: Int)
	{
		// A fresh collection means repeats are only collapsed within this single write.
		`BottleEolResetTrackingEvent$$Parcelable`.write(bottleEolResetTrackingEvent, parcel, flag, IdentityCollection())
	}

	override fun getParcel(): BottleEolResetTrackingEvent = bottleEolResetTrackingEvent
}

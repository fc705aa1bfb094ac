/*
 * Lets a DeviceStartTrackingEvent travel inside an Android Parcel by delegating to static write
 * and read helpers that share an IdentityCollection. writeToParcel and CREATOR each start a fresh
 * collection, so a repeated instance is only recognized within one pass. Both helpers agree on an
 * integer key followed by ocn, then dcn.
 */
package me.sysanor.insecticide.models.tracking.events

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `DeviceStartTrackingEvent$$Parcelable`(
  private val deviceStartTrackingEvent: DeviceStartTrackingEvent?)
    : Parcelable, ParcelWrapper<DeviceStartTrackingEvent> {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    `DeviceStartTrackingEvent$$Parcelable`.write(deviceStartTrackingEvent, parcel, flags, IdentityCollection())
  }

  override fun describeContents(): Int = 0

  override fun getParcel(): DeviceStartTrackingEvent? = deviceStartTrackingEvent

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<`DeviceStartTrackingEvent$$Parcelable`> {
      override fun createFromParcel(parcel: Parcel): `DeviceStartTrackingEvent$$Parcelable` {
        return `DeviceStartTrackingEvent$$Parcelable`(`DeviceStartTrackingEvent$$Parcelable`.read(parcel, IdentityCollection()))
      }

      override fun newArray(size: Int): Array<`DeviceStartTrackingEvent$$Parcelable`?> {
        return arrayOfNulls(size)
      }
    }

    /**
     * Writes only the earlier key when this instance was already recorded in the collection;
     * otherwise it records it, writes the new key and then the fields. For dcn "a" and ocn "b" the
     * output is the key, "b", "a".
     */
    @JvmStatic
    fun write(`object`: DeviceStartTrackingEvent?, parcel: Parcel, flags: Int, identity: IdentityCollection) {
      val __id = identity.getKey(`object`)

      if (__id != -1) {
        parcel.writeInt(__id)

        return
      }

      parcel.writeInt(identity.put(`object`))

      // The non-null assertion means this path requires a non-null event.
      parcel.writeString(`object`!!.ocn)
      parcel.writeString(`object`.dcn)
    }

    /**
     * Mirrors write: a key already built returns that same instance, while a key that is still
     * only reserved means construction looped back on itself, so reading stops with an exception.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun read(parcel: Parcel, identity: IdentityCollection): DeviceStartTrackingEvent {
      val __id = parcel.readInt()

      if (identity.containsKey(__id)) {
        if (identity.isReserved(__id)) {
          throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
        } else {
          return identity.get(__id) as DeviceStartTrackingEvent
        }
      }

      val __reservedIndex = identity.reserve()
      var deviceStartTrackingEvent = DeviceStartTrackingEvent()

      // The empty instance is stored under a reserved index before its fields are read, and under
      // the written key only afterwards.
      identity.put(__reservedIndex, deviceStartTrackingEvent)

      deviceStartTrackingEvent.ocn = parcel.readString()
      deviceStartTrackingEvent.dcn = parcel.readString()

      identity.put(__id, deviceStartTrackingEvent)

      return deviceStartTrackingEvent
    }
  }
}

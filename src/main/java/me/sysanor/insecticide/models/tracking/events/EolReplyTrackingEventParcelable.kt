/*
 * Lets an EolReplyTrackingEvent pass through an Android Parcel: the wrapper delegates to static
 * write and read helpers, and CREATOR rebuilds the wrapper from a parcel. Each pass prefixes the
 * five strings with a key from its own IdentityCollection, so one instance met twice in a pass is
 * written once and later referenced by key.
 */
package me.sysanor.insecticide.models.tracking.events

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `EolReplyTrackingEvent$$Parcelable`(
  private val eolReplyTrackingEvent: EolReplyTrackingEvent?)
    : Parcelable, ParcelWrapper<EolReplyTrackingEvent> {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    `EolReplyTrackingEvent$$Parcelable`.write(eolReplyTrackingEvent, parcel, flags, IdentityCollection())
  }

  /**
   * Returns 0 because only strings and integers are written, no file descriptors.
   */
  override fun describeContents(): Int = 0

  override fun getParcel(): EolReplyTrackingEvent? = eolReplyTrackingEvent

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<`EolReplyTrackingEvent$$Parcelable`> {
      override fun createFromParcel(parcel: Parcel): `EolReplyTrackingEvent$$Parcelable` {
        return `EolReplyTrackingEvent$$Parcelable`(`EolReplyTrackingEvent$$Parcelable`.read(parcel, IdentityCollection()))
      }

      override fun newArray(size: Int): Array<`EolReplyTrackingEvent$$Parcelable`?> {
        return arrayOfNulls(size)
      }
    }

    @JvmStatic
    fun write(`object`: EolReplyTrackingEvent?, parcel: Parcel, flags: Int, identity: IdentityCollection) {
      val __id = identity.getKey(`object`)

      if (__id != -1) {
        parcel.writeInt(__id)

        return
      }

      parcel.writeInt(identity.put(`object`))

      // The order gn, dn, repl, ocn, dcn must match read exactly, because Parcel values carry no
      // names; reordering lines on one side only would put each string into the wrong property.
      parcel.writeString(`object`!!.gn)
      parcel.writeString(`object`.dn)
      parcel.writeString(`object`.repl)
      parcel.writeString(`object`.ocn)
      parcel.writeString(`object`.dcn)
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun read(parcel: Parcel, identity: IdentityCollection): EolReplyTrackingEvent {
      val __id = parcel.readInt()

      if (identity.containsKey(__id)) {
        if (identity.isReserved(__id)) {
          throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
        } else {
          return identity.get(__id) as EolReplyTrackingEvent
        }
      }

      // The reserved index holds the new instance while its strings are read; it is stored under
      // the written key only once all five fields are set.
      val __reservedIndex = identity.reserve()
      var eolReplyTrackingEvent = EolReplyTrackingEvent()

      identity.put(__reservedIndex, eolReplyTrackingEvent)

      eolReplyTrackingEvent.gn = parcel.readString()
      eolReplyTrackingEvent.dn = parcel.readString()
      eolReplyTrackingEvent.repl = parcel.readString()
      eolReplyTrackingEvent.ocn = parcel.readString()
      eolReplyTrackingEvent.dcn = parcel.readString()

      identity.put(__id, eolReplyTrackingEvent)

      return eolReplyTrackingEvent
    }
  }
}

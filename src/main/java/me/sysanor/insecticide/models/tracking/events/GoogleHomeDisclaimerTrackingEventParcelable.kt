/*
 * Serializes a GoogleHomeDisclaimerTrackingEvent into an Android Parcel and back. writeToParcel
 * and CREATOR.createFromParcel each hand a new IdentityCollection to the static write and read
 * helpers, which agree on an integer key followed by appv, gglag, ua and aid in that order.
 */
package me.sysanor.insecticide.models.tracking.events

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `GoogleHomeDisclaimerTrackingEvent$$Parcelable`(
  private val googleHomeDisclaimerTrackingEvent: GoogleHomeDisclaimerTrackingEvent?)
    : Parcelable, ParcelWrapper<GoogleHomeDisclaimerTrackingEvent> {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    `GoogleHomeDisclaimerTrackingEvent$$Parcelable`.write(googleHomeDisclaimerTrackingEvent, parcel, flags, IdentityCollection())
  }

  override fun describeContents(): Int = 0

  /**
   * Returns the wrapped event, which is null if the wrapper was built with null.
   */
  override fun getParcel(): GoogleHomeDisclaimerTrackingEvent? = googleHomeDisclaimerTrackingEvent

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<`GoogleHomeDisclaimerTrackingEvent$$Parcelable`> {
      override fun createFromParcel(parcel: Parcel): `GoogleHomeDisclaimerTrackingEvent$$Parcelable` {
        return `GoogleHomeDisclaimerTrackingEvent$$Parcelable`(`GoogleHomeDisclaimerTrackingEvent$$Parcelable`.read(parcel, IdentityCollection()))
      }

      // Gives an array of the requested size whose every slot is null.
      override fun newArray(size: Int): Array<`GoogleHomeDisclaimerTrackingEvent$$Parcelable`?> {
        return arrayOfNulls(size)
      }
    }

    @JvmStatic
    fun write(`object`: GoogleHomeDisclaimerTrackingEvent?, parcel: Parcel, flags: Int, identity: IdentityCollection) {
      // A result of -1 means the instance is not yet recorded in this collection; any other value
      // means it was already written, so only that key goes out and the reader resolves it to the
      // same object.
      val __id = identity.getKey(`object`)

      if (__id != -1) {
        parcel.writeInt(__id)

        return
      }

      parcel.writeInt(identity.put(`object`))

      // For appv "1", gglag null, ua "x" and aid "y" this writes "1", null, "x", "y" after the
      // key, and read assigns them back in that same order.
      parcel.writeString(`object`!!.appv)
      parcel.writeString(`object`.gglag)
      parcel.writeString(`object`.ua)
      parcel.writeString(`object`.aid)
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun read(parcel: Parcel, identity: IdentityCollection): GoogleHomeDisclaimerTrackingEvent {
      val __id = parcel.readInt()

      // A key seen earlier returns the instance already built, and a key still only reserved means
      // construction looped back on itself, so reading aborts.
      if (identity.containsKey(__id)) {
        if (identity.isReserved(__id)) {
          throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
        } else {
          return identity.get(__id) as GoogleHomeDisclaimerTrackingEvent
        }
      }

      val __reservedIndex = identity.reserve()
      var googleHomeDisclaimerTrackingEvent = GoogleHomeDisclaimerTrackingEvent()

      identity.put(__reservedIndex, googleHomeDisclaimerTrackingEvent)

      googleHomeDisclaimerTrackingEvent.appv = parcel.readString()
      googleHomeDisclaimerTrackingEvent.gglag = parcel.readString()
      googleHomeDisclaimerTrackingEvent.ua = parcel.readString()
      googleHomeDisclaimerTrackingEvent.aid = parcel.readString()

      identity.put(__id, googleHomeDisclaimerTrackingEvent)

      return googleHomeDisclaimerTrackingEvent
    }
  }
}

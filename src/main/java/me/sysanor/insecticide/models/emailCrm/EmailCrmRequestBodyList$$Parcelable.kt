/*
 * Carries an EmailCrmRequestBodyList across an Android Parcel using one identity number per
 * instance. On first sight, write emits a new identity followed by the id string; a repeat emits
 * the stored identity alone. read consumes the int first. It then either returns the object
 * already built for that identity, or constructs a fresh one and reads its id.
 */
package me.sysanor.insecticide.models.emailCrm

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `EmailCrmRequestBodyList$$Parcelable`(private var emailCrmRequestBodyList: EmailCrmRequestBodyList) : Parcelable, ParcelWrapper<EmailCrmRequestBodyList> {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(emailCrmRequestBodyList, parcel, flags, IdentityCollection())
    }

    override fun describeContents() = 0

    override fun getParcel() = emailCrmRequestBodyList

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<`EmailCrmRequestBodyList$$Parcelable`> {
            // A new IdentityCollection per top-level read matches the fresh one used in
            // writeToParcel, so identities are assigned in the same order on both sides.
            override fun createFromParcel(`in`: Parcel) = `EmailCrmRequestBodyList$$Parcelable`(read(`in`, IdentityCollection()))

            // Returns an array of nulls of the requested size, as the Creator contract expects.
            override fun newArray(size: Int) = arrayOfNulls<`EmailCrmRequestBodyList$$Parcelable`>(size)
        }

        @JvmStatic
        fun write(emailCrmRequestBodyList: EmailCrmRequestBodyList, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            val identity = identityMap.getKey(emailCrmRequestBodyList)
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                parcel.writeInt(identityMap.put(emailCrmRequestBodyList))
                parcel.writeString(emailCrmRequestBodyList.id)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): EmailCrmRequestBodyList {
            val identity = parcel.readInt()
            return if (identityMap.containsKey(identity)) {
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else identityMap.get<EmailCrmRequestBodyList>(identity)
            } else {
                val reservation = identityMap.reserve()
                val emailCrmRequestBodyList = EmailCrmRequestBodyList()
                identityMap.put(reservation, emailCrmRequestBodyList)
                // The id is read between reserving the slot and mapping the parcel identity,
                // matching the single writeString in write.
                emailCrmRequestBodyList.id = parcel.readString()
                identityMap.put(identity, emailCrmRequestBodyList)
                emailCrmRequestBodyList
            }
        }
    }
}

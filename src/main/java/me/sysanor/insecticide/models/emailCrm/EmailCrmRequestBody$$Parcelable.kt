/*
 * Lets an EmailCrmRequestBody travel through an Android Parcel using Parceler's identity scheme.
 * writeToParcel and CREATOR.createFromParcel each start a fresh IdentityCollection and pass it to
 * the static write and read. Those methods number each instance the first time it is seen, and
 * afterwards they emit or look up just that number. As a result, a repeated instance comes back as
 * one shared object.
 */
package me.sysanor.insecticide.models.emailCrm

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `EmailCrmRequestBody$$Parcelable`(private var emailCrmRequestBody: EmailCrmRequestBody) : Parcelable, ParcelWrapper<EmailCrmRequestBody> {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(emailCrmRequestBody, parcel, flags, IdentityCollection())
    }

    override fun describeContents() = 0

    override fun getParcel() = emailCrmRequestBody

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<`EmailCrmRequestBody$$Parcelable`> {
            override fun createFromParcel(`in`: Parcel) = `EmailCrmRequestBody$$Parcelable`(read(`in`, IdentityCollection()))

            override fun newArray(size: Int) = arrayOfNulls<`EmailCrmRequestBody$$Parcelable`>(size)
        }

        @JvmStatic
        fun write(emailCrmRequestBody: EmailCrmRequestBody, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            // getKey yields -1 when this instance is not yet in the table; otherwise the earlier
            // identity is written again.
            val identity = identityMap.getKey(emailCrmRequestBody)
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                parcel.writeInt(identityMap.put(emailCrmRequestBody))
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): EmailCrmRequestBody {
            val identity = parcel.readInt()
            // An identity that is already in the table resolves to the stored object. The
            // exception is a slot that is still reserved, which the code treats as an instance
            // loop and aborts.
            return if (identityMap.containsKey(identity)) {
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else identityMap.get<EmailCrmRequestBody>(identity)
            } else {
                val reservation = identityMap.reserve()
                val emailCrmRequestBody = EmailCrmRequestBody()
                identityMap.put(reservation, emailCrmRequestBody)
                identityMap.put(identity, emailCrmRequestBody)
                emailCrmRequestBody
            }
        }
    }
}

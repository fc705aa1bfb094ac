/*
 * Parcels an EmailCrmRequestBodyField through Parceler's identity table. The first time an
 * instance is written, its new identity is followed by id and then value. Later writes of the same
 * instance emit only the identity. Reading mirrors this order, so the two string reads must stay
 * in the same order as the writes, or id and value swap.
 */
package me.sysanor.insecticide.models.emailCrm

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `EmailCrmRequestBodyField$$Parcelable`(private var emailCrmRequestBodyField: EmailCrmRequestBodyField) : Parcelable, ParcelWrapper<EmailCrmRequestBodyField> {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(emailCrmRequestBodyField, parcel, flags, IdentityCollection())
    }

    override fun describeContents() = 0

    override fun getParcel() = emailCrmRequestBodyField

    companion object {
        /**
         * Exposed as a plain static field because Android looks up CREATOR by reflection on the
         * Parcelable class.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<`EmailCrmRequestBodyField$$Parcelable`> {
            override fun createFromParcel(`in`: Parcel) = `EmailCrmRequestBodyField$$Parcelable`(read(`in`, IdentityCollection()))

            override fun newArray(size: Int) = arrayOfNulls<`EmailCrmRequestBodyField$$Parcelable`>(size)
        }

        @JvmStatic
        fun write(emailCrmRequestBodyField: EmailCrmRequestBodyField, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            val identity = identityMap.getKey(emailCrmRequestBodyField)
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                // put assigns the next identity. It comes before the fields because read takes the
                // int first to decide whether any fields follow.
                parcel.writeInt(identityMap.put(emailCrmRequestBodyField))
                parcel.writeString(emailCrmRequestBodyField.id)
                parcel.writeString(emailCrmRequestBodyField.value)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): EmailCrmRequestBodyField {
            val identity = parcel.readInt()
            return if (identityMap.containsKey(identity)) {
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else identityMap.get<EmailCrmRequestBodyField>(identity)
            } else {
                // A slot is reserved and filled with the new instance before its strings are read,
                // and only afterwards is the parcel's identity mapped to it. Both entries end up
                // pointing at the same object.
                val reservation = identityMap.reserve()
                val emailCrmRequestBodyField = EmailCrmRequestBodyField()
                identityMap.put(reservation, emailCrmRequestBodyField)
                emailCrmRequestBodyField.id = parcel.readString()
                emailCrmRequestBodyField.value = parcel.readString()
                identityMap.put(identity, emailCrmRequestBodyField)
                emailCrmRequestBodyField
            }
        }
    }
}

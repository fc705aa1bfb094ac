/*
 * Writes a Logo into an Android Parcel as an identity key followed by LogoMedium, and rebuilds it
 * from the same sequence. Each writeToParcel and createFromParcel call starts its own
 * IdentityCollection, which maps objects to the int keys that let a repeated instance travel as
 * one reference. read reserves a key before filling the new Logo, and a key found still reserved
 * ends the read with ParcelerRuntimeException.
 */
package me.sysanor.insecticide.models.onlineShops

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Wraps a Logo. Read must consume exactly what write emits.
 */
@SuppressWarnings("unchecked")
open class `Logo$$Parcelable`(private val `$$parcel`: Logo?)
    : Parcelable, ParcelWrapper<Logo> {

    companion object {
        @JvmStatic
        @SuppressWarnings("unchecked")
        fun write(`$$object`: Logo?, parcel: Parcel, flags: Int, `$$identityMap`: IdentityCollection) {
            // A repeated instance costs one int, its key, instead of a second copy.
            val `$$key`: Int = `$$identityMap`.getKey(`$$object`)
            if (`$$key` != -1) {
                parcel.writeInt(`$$key`)
            } else {
                // put stores the Logo and returns the key that read later uses to recognise it.
                parcel.writeInt(`$$identityMap`.put(`$$object`))
                // writeString carries null by itself, so a null LogoMedium needs no flag.
                parcel.writeString(`$$object`!!.LogoMedium)
            }
        }

        /**
         * Android rebuilds the wrapper through createFromParcel; newArray only sizes an array of
         * nulls.
         */
        @JvmField val CREATOR = object: Parcelable.Creator<`Logo$$Parcelable`> {

                override fun createFromParcel(parcel: Parcel): `Logo$$Parcelable` {
                    return `Logo$$Parcelable`(read(parcel, IdentityCollection()))
                }

                override fun newArray(size: Int): Array<`Logo$$Parcelable`?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        @SuppressWarnings("unchecked")
        fun read(parcel: Parcel, `$$identityMap`: IdentityCollection): Logo? {
            // Write puts the key first in both branches, and only an unseen key is followed by the
            // string.
            val `$$key` = parcel.readInt()
            if (`$$identityMap`.containsKey(`$$key`)) {
                if (`$$identityMap`.isReserved(`$$key`))
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                return `$$identityMap`.get(`$$key`) as Logo?
            } else {
                // The new Logo sits under a reserved key while its field is read.
                val `$$realKey` = `$$identityMap`.reserve()
                val `$$realObject`: Logo = Logo()
                `$$identityMap`.put(`$$realKey`, `$$realObject`)
                `$$realObject`.LogoMedium = parcel.readString()
                // Recorded under the parcel's key so later references in this parcel resolve to
                // this same object.
                `$$identityMap`.put(`$$key`, `$$realObject`)
                return `$$realObject`
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A fresh collection per call, so keys never carry over between separate parcels.
        write(`$$parcel`, parcel, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): Logo? {
        return this.`$$parcel`
    }
}

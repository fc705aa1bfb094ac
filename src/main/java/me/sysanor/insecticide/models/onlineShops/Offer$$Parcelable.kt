/*
 * Writes an Offer into an Android Parcel as an identity key followed by Deeplink, and rebuilds it
 * from the same sequence. Each writeToParcel and createFromParcel call starts its own
 * IdentityCollection, which maps objects to the int keys that let a repeated instance travel as
 * one reference. read reserves a key before filling the new Offer, and a key found still reserved
 * ends the read with ParcelerRuntimeException.
 */
package me.sysanor.insecticide.models.onlineShops

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Wraps a Offer. Read must consume exactly what write emits.
 */
@SuppressWarnings("unchecked")
open class `Offer$$Parcelable`(private val `$$parcel`: Offer?)
    : Parcelable, ParcelWrapper<Offer> {

    companion object {
        @JvmStatic
        @SuppressWarnings("unchecked")
        fun write(`$$object`: Offer?, parcel: Parcel, flags: Int, `$$identityMap`: IdentityCollection) {
            // A repeated instance costs one int, its key, instead of a second copy.
            val `$$key`: Int = `$$identityMap`.getKey(`$$object`)
            if (`$$key` != -1) {
                parcel.writeInt(`$$key`)
            } else {
                // put stores the Offer and returns the key that read later uses to recognise it.
                parcel.writeInt(`$$identityMap`.put(`$$object`))
                // writeString carries null by itself, so a null Deeplink needs no flag.
                parcel.writeString(`$$object`!!.Deeplink)
            }
        }

        /**
         * Android rebuilds the wrapper through createFromParcel; newArray only sizes an array of
         * nulls.
         */
        @JvmField val CREATOR = object: Parcelable.Creator<`Offer$$Parcelable`> {

                override fun createFromParcel(parcel: Parcel): `Offer$$Parcelable` {
                    return `Offer$$Parcelable`(read(parcel, IdentityCollection()))
                }

                override fun newArray(size: Int): Array<`Offer$$Parcelable`?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        @SuppressWarnings("unchecked")
        fun read(parcel: Parcel, `$$identityMap`: IdentityCollection): Offer? {
            // Write puts the key first in both branches, and only an unseen key is followed by the
            // string.
            val `$$key` = parcel.readInt()
            if (`$$identityMap`.containsKey(`$$key`)) {
                if (`$$identityMap`.isReserved(`$$key`))
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                return `$$identityMap`.get(`$$key`) as Offer?
            } else {
                // The new Offer sits under a reserved key while its field is read.
                val `$$realKey` = `$$identityMap`.reserve()
                val `$$realObject`: Offer = Offer()
                `$$identityMap`.put(`$$realKey`, `$$realObject`)
                `$$realObject`.Deeplink = parcel.readString()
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

    override fun getParcel(): Offer? {
        return this.`$$parcel`
    }
}

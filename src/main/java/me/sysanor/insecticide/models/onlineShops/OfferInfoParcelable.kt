/*
 * Lets an OfferInfo cross a Parcel by writing its identity key, then the offers list as a size
 * followed by one Offer record per element, and rebuilding it in that same order. A shared
 * IdentityCollection runs through the nested Offer calls. An instance reached twice in one graph
 * is therefore written once and read back as the same object. The wrapper keeps the instance for
 * writeToParcel and returns it through getParcel.
 */
package me.sysanor.insecticide.models.onlineShops

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

@SuppressWarnings("unchecked")
open class `OfferInfo$$Parcelable`(private val `$$parcel`: OfferInfo?)
    : Parcelable, ParcelWrapper<OfferInfo> {

    companion object {
        @JvmStatic
        @SuppressWarnings("unchecked")
        fun write(`$$object`: OfferInfo?, parcel: Parcel, flags: Int, `$$identityMap`: IdentityCollection) {
            val `$$key`: Int = `$$identityMap`.getKey(`$$object`)
            if (`$$key` != -1) {
                parcel.writeInt(`$$key`)
            } else {
                val `$$realKey` = `$$identityMap`.put(`$$object`)
                parcel.writeInt(`$$realKey`)
                val offers = `$$object`!!.Offers
                if (offers == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(offers.size)
                    for (`$$element` in offers) {
                        `Offer$$Parcelable`.write(`$$element`, parcel, flags, `$$identityMap`)
                    }
                }
            }
        }

        @JvmField val CREATOR = object: Parcelable.Creator<`OfferInfo$$Parcelable`> {

                override fun createFromParcel(parcel: Parcel): `OfferInfo$$Parcelable` {
                    return `OfferInfo$$Parcelable`(read(parcel, IdentityCollection()))
                }

                override fun newArray(size: Int): Array<`OfferInfo$$Parcelable`?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        @SuppressWarnings("unchecked")
        fun read(parcel: Parcel, `$$identityMap`: IdentityCollection): OfferInfo? {
            val `$$key` = parcel.readInt()
            if (`$$identityMap`.containsKey(`$$key`)) {
                if (`$$identityMap`.isReserved(`$$key`))
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                return `$$identityMap`.get(`$$key`) as OfferInfo?
            } else {
                val `$$realKey` = `$$identityMap`.reserve()
                val `$$realObject`: OfferInfo = OfferInfo()
                 `$$identityMap`.put(`$$realKey`, `$$realObject`)
                val offers: MutableList<Offer?>?
                val `$$offersSize` = parcel.readInt()
                // Any negative size, not only -1, yields a null list. Otherwise the list is
                // presized and filled by reading exactly that many Offer records.
                if (`$$offersSize` < 0) {
                    offers = null
                } else {
                    offers = ArrayList<Offer?>(`$$offersSize`)
                    for (`$$i1` in 0 until `$$offersSize`) {
                        val `$$element`: Offer? = `Offer$$Parcelable`.read(parcel, `$$identityMap`)
                        offers.add(`$$element`)
                    }
                }

                // The cast is unchecked at runtime, so elements come through exactly as
                // Offer$$Parcelable.read returned them.
                `$$realObject`.Offers=offers as MutableList<Offer>?
                val reVal: OfferInfo = `$$realObject`
                // The instance is also stored under the key read from the parcel, so later records
                // carrying that key resolve to it.
                `$$identityMap`.put(`$$key`, reVal)
                return reVal
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A fresh collection per call means keys start over for each parcel written.
        write(`$$parcel`, parcel, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): OfferInfo? {
        return this.`$$parcel`
    }
}

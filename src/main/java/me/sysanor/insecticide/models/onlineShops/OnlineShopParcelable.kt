/*
 * Moves an OnlineShop through a Parcel as an identity key followed by its fields. The name is a
 * string, OfferInfo and each Logo are nested records, and the two flags are ints. write and read
 * share one IdentityCollection with the nested OfferInfo and Logo calls. A shop, offer info or
 * logo reached twice in one graph is therefore written once and rebuilt as one shared object. Both
 * sides must walk the fields in the identical order, or every value after the first mismatch is
 * read from the wrong position.
 */
package me.sysanor.insecticide.models.onlineShops

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

@SuppressWarnings("unchecked")
open class `OnlineShop$$Parcelable`(private val `$$parcel`: OnlineShop?)
    : Parcelable, ParcelWrapper<OnlineShop> {

    companion object {
        @JvmStatic
        @SuppressWarnings("unchecked")
        fun write(`$$object`: OnlineShop?, parcel: Parcel, flags: Int, `$$identityMap`: IdentityCollection) {
            val `$$key`: Int = `$$identityMap`.getKey(`$$object`)
            if (`$$key` != -1) {
                parcel.writeInt(`$$key`)
            } else {
                val `$$realKey` = `$$identityMap`.put(`$$object`)
                parcel.writeInt(`$$realKey`)
                // Field order here is name, OfferInfo, isLocalShop, logos, isSelected, which
                // differs from the declaration order. read must mirror it exactly.
                parcel.writeString(`$$object`!!.Name)
                // The nested writer gets the same identity map, so an OfferInfo held by two shops
                // is written in full only once.
                `OfferInfo$$Parcelable`.write(`$$object`.OfferInfo, parcel, flags, `$$identityMap`)
                val `$$isLocalShop` = `$$object`.isLocalShop
                // Booleans travel as ints: 1 for true and 0 for false.
                parcel.writeInt((if ((`$$isLocalShop`)) 1 else 0))
                val logos = `$$object`.Logos
                // -1 stands for a null logos list, and 0 for an empty one.
                if (logos == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(logos.size)
                    for (`$$element` in logos) {
                        `Logo$$Parcelable`.write(`$$element`, parcel, flags, `$$identityMap`)
                    }
                }
                val isSelected = `$$object`.isSelected
                parcel.writeInt((if ((isSelected)) 1 else 0))
            }
        }

        @JvmField val CREATOR = object: Parcelable.Creator<`OnlineShop$$Parcelable`> {

                override fun createFromParcel(parcel: Parcel): `OnlineShop$$Parcelable` {
                    return `OnlineShop$$Parcelable`(read(parcel, IdentityCollection()))
                }

                override fun newArray(size: Int): Array<`OnlineShop$$Parcelable`?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        @SuppressWarnings("unchecked")
        fun read(parcel: Parcel, `$$identityMap`: IdentityCollection): OnlineShop? {
            val `$$key` = parcel.readInt()
            if (`$$identityMap`.containsKey(`$$key`)) {
                if (`$$identityMap`.isReserved(`$$key`))
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                return `$$identityMap`.get(`$$key`) as OnlineShop?
            } else {
                // The shop is registered before its fields are read, so nested records pointing
                // back at it resolve to this object.
                val `$$realKey` = `$$identityMap`.reserve()
                val `$$realObject`: OnlineShop = OnlineShop()
                 `$$identityMap`.put(`$$realKey`, `$$realObject`)
                val name: String?
                name=parcel.readString()
                `$$realObject`.Name=name
                val offerInfo: OfferInfo?
                offerInfo=`OfferInfo$$Parcelable`.read(parcel, `$$identityMap`)
                `$$realObject`.OfferInfo=offerInfo
                val isLocalShop: Boolean
                // Only exactly 1 reads as true; any other int, such as 2, reads as false.
                isLocalShop=(parcel.readInt()==1)
                `$$realObject`.isLocalShop=isLocalShop
                val logos: MutableList<Logo?>?
                val `$$logosSize` = parcel.readInt()
                // Any negative count restores a null list; otherwise exactly that many Logo
                // records are consumed.
                if (`$$logosSize` < 0) {
                    logos = null
                } else {
                    logos = ArrayList<Logo?>(`$$logosSize`)
                    for (`$$i` in 0 until `$$logosSize`) {
                        val `$$element`: Logo? = `Logo$$Parcelable`.read(parcel, `$$identityMap`)
                        logos.add(`$$element`)
                    }
                }

                `$$realObject`.Logos=logos as MutableList<Logo>?
                val isSelected: Boolean
                // This is the last value read for a shop, matching the last int written.
                isSelected=(parcel.readInt()==1)
                `$$realObject`.isSelected=isSelected
                val reVal: OnlineShop = `$$realObject`
                `$$identityMap`.put(`$$key`, reVal)
                return reVal
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Starts a fresh identity map, so this top-level write never reuses keys from another
        // parcel.
        write(`$$parcel`, parcel, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        // 0 declares that the flattened content holds no file descriptors.
        return 0
    }

    override fun getParcel(): OnlineShop? {
        return this.`$$parcel`
    }
}

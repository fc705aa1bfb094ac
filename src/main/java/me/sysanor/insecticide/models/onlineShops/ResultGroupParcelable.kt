/*
 * Converts a ResultGroup to and from an Android Parcel, writing its OnlineShops list element by
 * element through OnlineShop$$Parcelable. Both entry points, writeToParcel and
 * CREATOR.createFromParcel, create a new IdentityCollection and thread it through the companion
 * write and read, so nested shops share the same id table. The layout is an int id, then an int
 * count or -1 for null, then one record per shop. Read mirrors this order exactly, so any field
 * added to write needs the same position in read.
 */
package me.sysanor.insecticide.models.onlineShops

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `ResultGroup$$Parcelable` : Parcelable, ParcelWrapper<ResultGroup> {
    private val resultGroup: ResultGroup

    constructor(resultGroup: ResultGroup) {
        this.resultGroup = resultGroup
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        `ResultGroup$$Parcelable`.Companion.write(this.resultGroup, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): ResultGroup? {
        return this.resultGroup
    }


    companion object {

        @JvmStatic
        fun write(resultGroup: ResultGroup?, parcel: Parcel, flags: Int, identityCollection: IdentityCollection) {
            val id = identityCollection.getKey(resultGroup)
            if (id != -1) {
                parcel.writeInt(id)
            } else {
                // put registers the group and returns its new id. That id is written first so read
                // can key the rebuilt instance by the same number.
                val resultGroupId = identityCollection.put(resultGroup)
                parcel.writeInt(resultGroupId)
                if (resultGroup!!.OnlineShops == null) {
                    parcel.writeInt(-1)
                } else {
                    // Example: two shops write 2 followed by two OnlineShop records, and an empty
                    // list writes 0 and no records.
                    parcel.writeInt(resultGroup.OnlineShops!!.size)
                    for (onlineShopsValue in resultGroup.OnlineShops!!) {

                        `OnlineShop$$Parcelable`.write(onlineShopsValue, parcel, flags, identityCollection)
                    }
                }


            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityCollection: IdentityCollection): ResultGroup {
            val __id = parcel.readInt()
            if (identityCollection.containsKey(__id)) {
                if (identityCollection.isReserved(__id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identityCollection.get(__id) as ResultGroup
                }
            } else {
                // reserve a slot so that instance loops can be detected
                val reservation = identityCollection.reserve()
                // The empty instance is stored under the reservation before the shops are read, so
                // nested reads can detect a loop back to this group.
                val __instance = ResultGroup()
                identityCollection.put(reservation, __instance)

                val size = parcel.readInt()
                val onlineShops: ArrayList<OnlineShop>?
                if (size < 0) {
                    onlineShops = null
                } else {
                    onlineShops = ArrayList<OnlineShop>(size)
                    for (i in 0..size - 1) {
                        onlineShops.add(`OnlineShop$$Parcelable`.read(parcel, identityCollection)!!)
                    }
                }
                __instance.OnlineShops = onlineShops
                // Registering the instance under the written id lets later back-references in the
                // same parcel resolve to it.
                identityCollection.put(__id, __instance)
                return __instance
            }

        }

        @JvmField val CREATOR = object : Parcelable.Creator<`ResultGroup$$Parcelable`> {

            override fun createFromParcel(parcel: Parcel): `ResultGroup$$Parcelable` {
                return `ResultGroup$$Parcelable`(`ResultGroup$$Parcelable`.Companion.read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int) = arrayOfNulls<`ResultGroup$$Parcelable`>(size)

        }
    }
}

/*
 * Wraps a GetResult so Android can pass it through a Parcel, flattening it into ints plus nested
 * ResultGroup records. write and read share one IdentityCollection across the whole object graph.
 * Each instance gets an int key the first time it is seen, and later occurrences write only that
 * key. Both methods must consume values in the same order: the key, then the list size, then each
 * element. writeToParcel and createFromParcel each start a fresh collection, so keys mean
 * something only within one parcel.
 */
package me.sysanor.insecticide.models.onlineShops

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

@SuppressWarnings("unchecked")
open class `GetResult$$Parcelable`(private val `$$parcel`: GetResult?)
    : Parcelable, ParcelWrapper<GetResult> {

    companion object {
        @JvmStatic
        @SuppressWarnings("unchecked")
        fun write(`$$object`: GetResult?, parcel: Parcel, flags: Int, `$$identityMap`: IdentityCollection) {
            // A key other than -1 means this instance was already written in this graph, so only
            // its key goes out and the reader hands back the same instance.
            val `$$key`: Int = `$$identityMap`.getKey(`$$object`)
            if (`$$key` != -1) {
                parcel.writeInt(`$$key`)
            } else {
                val `$$realKey` = `$$identityMap`.put(`$$object`)
                parcel.writeInt(`$$realKey`)
                val resultGroups = `$$object`!!.ResultGroups
                if (resultGroups == null) {
                    // -1 marks a null list; an empty list writes 0, so the two stay distinct on
                    // read. For example, two groups write the key, then 2, then two ResultGroup
                    // records.
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(resultGroups.size)
                    for (`$$element` in resultGroups) {
                        `ResultGroup$$Parcelable`.write(`$$element`, parcel, flags, `$$identityMap`)
                    }
                }
            }
        }

        @JvmField val CREATOR = object: Parcelable.Creator<`GetResult$$Parcelable`> {

                override fun createFromParcel(parcel: Parcel): `GetResult$$Parcelable` {
                    return `GetResult$$Parcelable`(read(parcel, IdentityCollection()))
                }

                override fun newArray(size: Int): Array<`GetResult$$Parcelable`?> {
                    // Parcelable.Creator requires this to build typed arrays; every slot starts as
                    // null.
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        @SuppressWarnings("unchecked")
        fun read(parcel: Parcel, `$$identityMap`: IdentityCollection): GetResult? {
            val `$$key` = parcel.readInt()
            if (`$$identityMap`.containsKey(`$$key`)) {
                if (`$$identityMap`.isReserved(`$$key`))
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                return `$$identityMap`.get(`$$key`) as GetResult?
            } else {
                // The new instance is registered before its list is read, so a nested element that
                // refers back to it receives this same object.
                val `$$realKey` = `$$identityMap`.reserve()
                val `$$realObject`: GetResult = GetResult()
                 `$$identityMap`.put(`$$realKey`, `$$realObject`)
                val resultGroups: MutableList<ResultGroup?>?
                val `$$resultGroupsSize` = parcel.readInt()
                if (`$$resultGroupsSize` < 0) {
                    resultGroups = null
                } else {
                    resultGroups = ArrayList<ResultGroup?>(`$$resultGroupsSize`)
                    for (`$$i1` in 0 until `$$resultGroupsSize`) {
                        val `$$element`: ResultGroup? = `ResultGroup$$Parcelable`.read(parcel, `$$identityMap`)
                        resultGroups.add(`$$element`)
                    }
                }

                `$$realObject`.ResultGroups=resultGroups as List<ResultGroup>?
                val reVal: GetResult = `$$realObject`
                `$$identityMap`.put(`$$key`, reVal)
                return reVal
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(`$$parcel`, parcel, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): GetResult? {
        return this.`$$parcel`
    }
}

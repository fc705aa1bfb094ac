/*
 * Carries a GroupName across Android Parcels as a Parceler ParcelWrapper. write and read share an
 * identity map, so an instance already written is stored only as its integer key, and a later read
 * of that key returns the same object. A new instance is written as its key followed by gnts and
 * then gn, and read must consume the strings in that same order. Fields are accessed by name
 * through InjectionUtil, so renaming them in GroupName breaks this class.
 */
package me.sysanor.insecticide.dispenser

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class GroupNameParcelable(private var groupName: GroupName) : Parcelable, ParcelWrapper<GroupName> {

    override fun writeToParcel(p: Parcel, flags: Int) = write(groupName, p, flags, IdentityCollection())

    override fun describeContents() = 0

    override fun getParcel(): GroupName = groupName

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<GroupNameParcelable> = object : Parcelable.Creator<GroupNameParcelable> {
            // Each creation starts a fresh identity map, so sharing applies only within one read
            // call tree.
            override fun createFromParcel(p: Parcel): GroupNameParcelable? = GroupNameParcelable(read(p, IdentityCollection()))

            override fun newArray(size: Int): Array<GroupNameParcelable?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun write(groupName: GroupName, p: Parcel, flags: Int, identityMap: IdentityCollection) {
            // A result of -1 means the instance is not yet in the map.
            val diff = identityMap.getKey(groupName)
            if (diff != -1) {
                p.writeInt(diff)
            } else {
                val key = identityMap.put(groupName)
                p.writeInt(key)
                p.writeString(InjectionUtil.getField<String>(String::class.java, GroupName::class.java, groupName, "gnts"))
                p.writeString(InjectionUtil.getField<String>(String::class.java, GroupName::class.java, groupName, "gn"))
            }
        }

        @JvmStatic
        fun read(p: Parcel, identityMap: IdentityCollection): GroupName {
            val diff = p.readInt()
            if (identityMap.containsKey(diff)) {
                // A reserved key has no finished object yet, which means a reference back to an
                // instance still being read.
                if (identityMap.isReserved(diff)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identityMap.get(diff) as GroupName
                }
            } else {
                // The slot is reserved before the fields are read, and the object is then stored
                // under both the reserved key and the key read from the parcel.
                val key = identityMap.reserve()
                val groupName = GroupName()
                identityMap.put(key, groupName)
                InjectionUtil.setField(GroupName::class.java, groupName, "gnts", p.readString())
                InjectionUtil.setField(GroupName::class.java, groupName, "gn", p.readString())
                identityMap.put(diff, groupName)
                return groupName
            }
        }
    }
}

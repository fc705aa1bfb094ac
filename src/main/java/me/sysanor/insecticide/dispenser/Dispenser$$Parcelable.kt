/*
 * Writes a Dispenser's fields into an Android Parcel and rebuilds a Dispenser from one, getting
 * and setting each field by name through InjectionUtil. writeToParcel and CREATOR each start a
 * fresh IdentityCollection and pass it to the static write and read, which hand it on to
 * Info$$Parcelable. Every record starts with an int identity, and the full fields follow only the
 * first time an object is seen, so an object met twice is read back as one instance.
 */
package me.sysanor.insecticide.dispenser

import android.os.Parcel
import android.os.Parcelable

import me.sysanor.insecticide.models.Info
import me.sysanor.insecticide.models.`Info$$Parcelable`
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Wraps a Dispenser for Android parcels, with its Info through Info$$Parcelable. write and read
 * must handle the fields in the same order.
 */
class `Dispenser$$Parcelable`(private var dispenser: Dispenser?) : Parcelable, ParcelWrapper<Dispenser> {

    /**
     * A new IdentityCollection per call, because identities only mean something within one parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(dispenser, parcel, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The wrapped instance itself, or null if it was constructed with null.
     */
    override fun getParcel(): Dispenser? {
        return dispenser
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<`Dispenser$$Parcelable`> = object : Parcelable.Creator<`Dispenser$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `Dispenser$$Parcelable` {
                return `Dispenser$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`Dispenser$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(dispenser: Dispenser?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            // getKey gives -1 for an object not yet in the map. Otherwise only its identity is
            // written as a back-reference: a dispenser already given 3 is written as just 3.
            val identity = identityMap.getKey(dispenser)
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                // put registers the dispenser and returns its new identity, which is written
                // before the fields so that read can map it.
                parcel.writeInt(identityMap.put(dispenser))
                // Order: ownerChannel, uuid, info, isDemoMode, ignoreUpdate. Booleans travel as
                // ints, 1 for true and 0 for false.
                parcel.writeString(InjectionUtil.getField(String::class.java, Dispenser::class.java, dispenser, "ownerChannel"))
                parcel.writeString(InjectionUtil.getField(String::class.java, Dispenser::class.java, dispenser, "uuid"))
                `Info$$Parcelable`.write(InjectionUtil.getField(Info::class.java, Dispenser::class.java, dispenser, "info"), parcel, flags, identityMap)
                parcel.writeInt(if (InjectionUtil.getField(Boolean::class.java, Dispenser::class.java, dispenser, "isDemoMode") as Boolean) 1 else 0)
                parcel.writeInt(if (InjectionUtil.getField(Boolean::class.java, Dispenser::class.java, dispenser, "ignoreUpdate") as Boolean) 1 else 0)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): Dispenser {
            // One that is already in the map refers back to an instance read earlier in this
            // parcel.
            val identity = parcel.readInt()
            val dispenser: Dispenser
            if (identityMap.containsKey(identity)) {
                // A reserved identity belongs to an object still being built higher up in this
                // read, so it cannot be handed out yet.
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                dispenser = identityMap.get(identity) as Dispenser
            } else {
                // Registered under a reservation first, so the nested Info read cannot loop back
                // to a half-built dispenser unnoticed.
                val reservation = identityMap.reserve()
                // Built empty, then filled field by field in the order that write used.
                dispenser = Dispenser()
                identityMap.put(reservation, dispenser)
                InjectionUtil.setField(Dispenser::class.java, dispenser, "ownerChannel", parcel.readString())
                InjectionUtil.setField(Dispenser::class.java, dispenser, "uuid", parcel.readString())
                InjectionUtil.setField(Dispenser::class.java, dispenser, "info", `Info$$Parcelable`.read(parcel, identityMap))
                InjectionUtil.setField(Dispenser::class.java, dispenser, "isDemoMode", parcel.readInt() == 1)
                InjectionUtil.setField(Dispenser::class.java, dispenser, "ignoreUpdate", parcel.readInt() == 1)
                // Registering it under the identity from the parcel lets later back-references
                // resolve to this instance.
                identityMap.put(identity, dispenser)
            }
            return dispenser
        }
    }
}

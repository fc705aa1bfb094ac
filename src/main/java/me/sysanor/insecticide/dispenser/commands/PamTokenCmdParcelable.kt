/*
 * Moves a PamTokenCmd across an Android Parcel. Both writeToParcel and CREATOR start with a fresh
 * IdentityCollection and call write or read. write sends an identity int and, for an instance not
 * yet seen, the strings at, ocn, aid and the inherited respondTo. read consumes these values in
 * that same order. The identity map lets an instance that was already written in the same pass be
 * sent as only its int and restored as the same object. Fields are reached by name through
 * InjectionUtil, so renaming them in PamTokenCmd or TokenCmd breaks parcelling at runtime rather
 * than at compile time.
 */
package me.sysanor.insecticide.dispenser.commands

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `PamTokenCmd$$Parcelable`(private val pamTokenCmd: PamTokenCmd) : Parcelable, ParcelWrapper<PamTokenCmd> {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(pamTokenCmd, parcel, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0
    }

    override fun getParcel(): PamTokenCmd = pamTokenCmd

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`PamTokenCmd$$Parcelable`> = object : Parcelable.Creator<`PamTokenCmd$$Parcelable`> {
            override fun createFromParcel(`in`: Parcel): `PamTokenCmd$$Parcelable` {
                return `PamTokenCmd$$Parcelable`(read(`in`, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`PamTokenCmd$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(pamTokenCmd: PamTokenCmd, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            val identity = identityMap.getKey(pamTokenCmd)
            // A key of -1 means the instance is unseen in this pass. For example, writing one
            // instance twice with the same map emits identity k plus four strings the first time,
            // and only k the second time.
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                // The new identity is written before the fields so that read can decide, from the
                // int alone, whether any strings follow.
                parcel.writeInt(identityMap.put(pamTokenCmd))
                // The order at, ocn, aid, respondTo must match the setField calls in read, or
                // values land in the wrong fields.
                parcel.writeString(InjectionUtil.getField(String::class.java, PamTokenCmd::class.java, pamTokenCmd, "at"))
                parcel.writeString(InjectionUtil.getField(String::class.java, PamTokenCmd::class.java, pamTokenCmd, "ocn"))
                parcel.writeString(InjectionUtil.getField(String::class.java, PamTokenCmd::class.java, pamTokenCmd, "aid"))
                parcel.writeString(InjectionUtil.getField(String::class.java, TokenCmd::class.java, pamTokenCmd, "respondTo"))

            }
        }

        @JvmStatic
        fun read(`in`: Parcel, identityMap: IdentityCollection): PamTokenCmd {
            val identity = `in`.readInt()
            val pamTokenCmd: PamTokenCmd
            if (identityMap.containsKey(identity)) {
                // A reserved identity belongs to an object that is still being built, so seeing it
                // again signals a reference loop.
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                pamTokenCmd = identityMap.get(identity) as PamTokenCmd
            } else {
                // The slot is reserved while the fields are read, then filled with the new
                // instance.
                val reservation = identityMap.reserve()
                pamTokenCmd = PamTokenCmd()
                identityMap.put(reservation, pamTokenCmd)

                InjectionUtil.setField(PamTokenCmd::class.java, pamTokenCmd, "at", `in`.readString())
                InjectionUtil.setField(PamTokenCmd::class.java, pamTokenCmd, "ocn", `in`.readString())
                InjectionUtil.setField(PamTokenCmd::class.java, pamTokenCmd, "aid", `in`.readString())
                InjectionUtil.setField(TokenCmd::class.java, pamTokenCmd, "respondTo", `in`.readString())
                // The instance is also stored under the streamed identity, so later occurrences of
                // that int in the same parcel return this object.
                identityMap.put(identity, pamTokenCmd)
            }

            return pamTokenCmd
        }
    }


}

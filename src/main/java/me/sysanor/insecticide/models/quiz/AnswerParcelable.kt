/*
 * Moves an Answer through Android parcels by reading and writing its three fields by name with
 * InjectionUtil. Each object is prefixed by an integer identity kept in a shared
 * IdentityCollection. An Answer referenced twice, such as a Question's selected answer that is
 * also in its list, is therefore written once and read back as the same instance. The CREATOR
 * starts a fresh collection for each top-level parcel, while Question's helpers pass their own
 * collection in.
 */
package me.sysanor.insecticide.models.quiz

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

open class `Answer$$Parcelable`(private var answer: Answer?) : Parcelable, ParcelWrapper<Answer> {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        `Answer$$Parcelable`.write(answer, parcel, flags, IdentityCollection())
    }

    override fun getParcel(): Answer? {
        return answer
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<`Answer$$Parcelable`> = object : Parcelable.Creator<`Answer$$Parcelable`> {
            override fun newArray(size: Int): Array<`Answer$$Parcelable`?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): `Answer$$Parcelable` {
                return `Answer$$Parcelable`(`Answer$$Parcelable`.read(parcel, IdentityCollection()))
            }
        }

        @JvmStatic
        fun write(entity: Answer?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            var identity = identityMap.getKey(entity)
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                identity = identityMap.put(entity)
                parcel.writeInt(identity)
                // The field order here (checkValue, answerResId, then selected) must match the
                // reads exactly, since a parcel carries no field names.
                parcel.writeString(InjectionUtil.getField<String>(String::class.java, Answer::class.java, entity, "checkValue"))
                parcel.writeInt(InjectionUtil.getField<Int>(Int::class.java, Answer::class.java, entity, "answerResId") as Int)
                // The Boolean is written as 1 or 0, and read treats only 1 as true.
                parcel.writeInt(if (InjectionUtil.getField<Boolean>(Boolean::class.java, Answer::class.java, entity, "selected") as Boolean) 1 else 0)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): Answer? {
            val identity = parcel.readInt()
            var entity: Answer?
            if (identityMap.containsKey(identity)) {
                // An identity that is reserved but not yet filled means the parcel points back to
                // an object still being read. The code throws here rather than return a half-built
                // instance.
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization " + "cannot continue.  This error is most likely due to using @ParcelConstructor or " + "@ParcelFactory.")
                }
                entity = identityMap.get(identity) as Answer?
            } else {
                val reservation = identityMap.reserve()
                entity = Answer()
                identityMap.put(reservation, entity)
                InjectionUtil.setField(Answer::class.java, entity, "checkValue", parcel.readString())
                InjectionUtil.setField(Answer::class.java, entity, "answerResId", parcel.readInt())
                InjectionUtil.setField(Answer::class.java, entity, "selected", parcel.readInt() == 1)
                identityMap.put(identity, entity)
            }
            return entity
        }
    }
}

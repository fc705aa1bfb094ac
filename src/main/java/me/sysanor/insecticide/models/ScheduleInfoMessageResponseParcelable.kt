/*
 * Moves a ScheduleInfoMessageResponse across an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel each start a fresh IdentityCollection and call the static write and
 * read. Those methods also accept a shared collection, so a nested object can be parceled as part
 * of a larger graph. Each instance is written as an identity int followed by its six string
 * fields, and read must consume the fields in exactly the order write emits them.
 */
package me.sysanor.insecticide.models

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `ScheduleInfoMessageResponse$$Parcelable`(private val scheduleInfoMessageResponse: ScheduleInfoMessageResponse) : Parcelable, ParcelWrapper<ScheduleInfoMessageResponse> {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(scheduleInfoMessageResponse, parcel, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): ScheduleInfoMessageResponse {
        return scheduleInfoMessageResponse
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`ScheduleInfoMessageResponse$$Parcelable`> = object : Parcelable.Creator<`ScheduleInfoMessageResponse$$Parcelable`> {

            override fun createFromParcel(parcel: Parcel): `ScheduleInfoMessageResponse$$Parcelable` {
                return `ScheduleInfoMessageResponse$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`ScheduleInfoMessageResponse$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(scheduleInfoMessageResponse: ScheduleInfoMessageResponse, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            // An instance already in identityMap is written only as its key. A repeated reference
            // is therefore serialized once and read back as the same object.
            val id = identityMap.getKey(scheduleInfoMessageResponse)
            if (id != -1) {
                parcel.writeInt(id)
                return
            }
            // put returns the new key. That key is written ahead of the fields, which lets read
            // tell a first occurrence from a repeat.
            parcel.writeInt(identityMap.put(scheduleInfoMessageResponse))

            // The fields are written in the order dur, wdp, set, sts, htr, en, not in declaration
            // order. The setField calls in read must follow this same order.
            parcel.writeString(InjectionUtil.getField(String::class.java, ScheduleInfoMessageResponse::class.java, scheduleInfoMessageResponse, "dur"))
            parcel.writeString(InjectionUtil.getField(String::class.java, ScheduleInfoMessageResponse::class.java, scheduleInfoMessageResponse, "wdp"))
            parcel.writeString(InjectionUtil.getField(String::class.java, ScheduleInfoMessageResponse::class.java, scheduleInfoMessageResponse, "set"))
            parcel.writeString(InjectionUtil.getField(String::class.java, ScheduleInfoMessageResponse::class.java, scheduleInfoMessageResponse, "sts"))
            parcel.writeString(InjectionUtil.getField<String>(String::class.java, ScheduleInfoMessageResponse::class.java, scheduleInfoMessageResponse, "htr"))
            parcel.writeString(InjectionUtil.getField(String::class.java, ScheduleInfoMessageResponse::class.java, scheduleInfoMessageResponse, "en"))

        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): ScheduleInfoMessageResponse {
            val scheduleInfoMessageResponse: ScheduleInfoMessageResponse
            val identity = parcel.readInt()
            // A known identity means the object was already built earlier in this parcel, so it is
            // returned without reading any fields.
            if (identityMap.containsKey(identity)) {
                // A key that is reserved but not yet filled means that instance is still under
                // construction. Deserialization then stops with an exception.
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                scheduleInfoMessageResponse = identityMap.get(identity) as ScheduleInfoMessageResponse
            } else {
                // The new instance is registered under a reserved key before its fields are read.
                val id = identityMap.reserve()
                scheduleInfoMessageResponse = ScheduleInfoMessageResponse()
                identityMap.put(id, scheduleInfoMessageResponse)

                InjectionUtil.setField(ScheduleInfoMessageResponse::class.java, scheduleInfoMessageResponse, "dur", parcel.readString())
                InjectionUtil.setField(ScheduleInfoMessageResponse::class.java, scheduleInfoMessageResponse, "wdp", parcel.readString())
                InjectionUtil.setField(ScheduleInfoMessageResponse::class.java, scheduleInfoMessageResponse, "set", parcel.readString())
                InjectionUtil.setField(ScheduleInfoMessageResponse::class.java, scheduleInfoMessageResponse, "sts", parcel.readString())
                InjectionUtil.setField(ScheduleInfoMessageResponse::class.java, scheduleInfoMessageResponse, "htr", parcel.readString())
                InjectionUtil.setField(ScheduleInfoMessageResponse::class.java, scheduleInfoMessageResponse, "en", parcel.readString())


                identityMap.put(identity, scheduleInfoMessageResponse)
            }
            return scheduleInfoMessageResponse
        }

    }

}

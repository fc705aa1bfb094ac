/*
 * Moves a Schedule through an Android Parcel as an identity key followed by its nine string
 * fields, and rebuilds it from the same sequence. writeToParcel and CREATOR each start a fresh
 * IdentityCollection, which maps every object written or read in that one call to an int key.
 * write emits only the key for an object the collection already holds, and read returns the object
 * already stored under a key it has seen. Fields are reached through InjectionUtil by their string
 * names, so those names must match Schedule's field names exactly.
 */
package me.sysanor.insecticide.models

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Wraps a Schedule so it can travel in an Android Parcel. fwVersion is @Transient and not written.
 * write and read must stay field-for-field in step.
 */
class `Schedule$$Parcelable`(private var schedule: Schedule?) : Parcelable, ParcelWrapper<Schedule> {

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The collection is empty here and Schedule has only string fields, so this call writes
        // the key and then the full record.
        write(schedule, out, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        // Nothing like a file descriptor is written, so there are no content flags to report.
        return 0
    }

    override fun getParcel(): Schedule? {
        return schedule
    }

    companion object {

        /**
         * Android calls createFromParcel to rebuild the wrapper from a Parcel; newArray only sizes
         * an array of nulls.
         */
        @JvmField val CREATOR: Parcelable.Creator<`Schedule$$Parcelable`> = object : Parcelable.Creator<`Schedule$$Parcelable`> {
            override fun newArray(size: Int): Array<`Schedule$$Parcelable`?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): `Schedule$$Parcelable` {
                return `Schedule$$Parcelable`(read(parcel, IdentityCollection()))
            }
        }

        @JvmStatic
        fun write(schedule: Schedule?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            // getKey returns -1 for an object not yet in the collection; any other value is the
            // key it was first written under, and that key is then written alone.
            val key = identityMap.getKey(schedule)
            if (key != -1) {
                parcel.writeInt(key)
            } else {
                // put records the object and returns its new key, which read uses to recognise
                // later references to the same instance.
                parcel.writeInt(identityMap.put(schedule))
                // Read takes the fields back in this order: set, sts, dur, wdp, htr, htp, ofs, en,
                // seid.
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, Schedule::class.java, schedule, "set") as String?)
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, Schedule::class.java, schedule, "sts") as String?)
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, Schedule::class.java, schedule, "dur") as String?)
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, Schedule::class.java, schedule, "wdp") as String?)
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, Schedule::class.java, schedule, "htr") as String?)
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, Schedule::class.java, schedule, "htp") as String?)
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, Schedule::class.java, schedule, "ofs") as String?)
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, Schedule::class.java, schedule, "en") as String?)
                parcel.writeString(InjectionUtil.getField(java.lang.String::class.java, Schedule::class.java, schedule, "seid") as String?)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): Schedule {
            // This is the key that write emitted first; a key the collection does not hold yet
            // means the nine strings follow.
            val identity = parcel.readInt()
            val schedule: Schedule

            if (identityMap.containsKey(identity)) {
                // A key that is still only reserved is treated as an instance loop, and
                // deserialization stops with ParcelerRuntimeException instead of returning a
                // half-built Schedule.
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                schedule = identityMap.get(identity) as Schedule
            } else {
                // The new Schedule sits under a reserved key while its fields are read, and is
                // stored under the parcel's key only afterwards.
                val tempKey = identityMap.reserve()
                schedule = Schedule()
                identityMap.put(tempKey, schedule)

                // Set on the fields directly, so the dur setter does not run again.
                InjectionUtil.setField(Schedule::class.java, schedule, "set", parcel.readString())
                InjectionUtil.setField(Schedule::class.java, schedule, "sts", parcel.readString())
                InjectionUtil.setField(Schedule::class.java, schedule, "dur", parcel.readString())
                InjectionUtil.setField(Schedule::class.java, schedule, "wdp", parcel.readString())
                InjectionUtil.setField(Schedule::class.java, schedule, "htr", parcel.readString())
                InjectionUtil.setField(Schedule::class.java, schedule, "htp", parcel.readString())
                InjectionUtil.setField(Schedule::class.java, schedule, "ofs", parcel.readString())
                InjectionUtil.setField(Schedule::class.java, schedule, "en", parcel.readString())
                InjectionUtil.setField(Schedule::class.java, schedule, "seid", parcel.readString())

                // From here on, a repeated key in the same parcel resolves to this same instance.
                identityMap.put(identity, schedule)
            }

            return schedule
        }
    }
}

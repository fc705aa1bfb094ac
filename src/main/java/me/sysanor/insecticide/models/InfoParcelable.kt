/*
 * Copies an Info into and out of an Android Parcel using Parceler's wrapper contract. write stores
 * each field by reflection in a fixed order and read restores them in exactly that order, so the
 * two lists must change together whenever a field is added, removed or renamed. An
 * IdentityCollection shared across one write or read gives each Info an integer key. An instance
 * met again is written as just its key and read back as the same object. Nested HeaterTune and
 * Schedule lists go through their own wrappers using the same map.
 */
package me.sysanor.insecticide.models

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Holds the Info being sent or the one rebuilt by CREATOR, and getParcel hands it back.
 */
class `Info$$Parcelable`(private var info: Info?) : Parcelable, ParcelWrapper<Info> {

    /**
     * Each top-level write starts a fresh identity map, so keys are shared only within one parcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(info, dest, flags, IdentityCollection())
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): Info? {
        return info;
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<`Info$$Parcelable`> = object : Parcelable.Creator<`Info$$Parcelable`> {
            override fun createFromParcel(source: android.os.Parcel): `Info$$Parcelable` {
                return `Info$$Parcelable`(read(source, IdentityCollection()));
            }

            override fun newArray(size: Int): Array<`Info$$Parcelable`?> {
                return arrayOfNulls(size);
            }
        }

        @JvmStatic
        fun write(instance: Info?, parcel: Parcel, flags: Int, identityMap: IdentityCollection): Unit {
            // -1 means this instance has not been written yet in this parcel; otherwise only its
            // key is written and the fields are skipped.
            val identity: Int = identityMap.getKey(instance);
            if (identity != -1) {
                parcel.writeInt(identity);
            } else {
                // The new key goes out before the fields, so read sees it first and can tell a new
                // instance from a reference.
                parcel.writeInt(identityMap.put(instance));
                // InjectionUtil reads the backing fields by name, not the getters, so startTime
                // keeps its colons and duration stays as stored. Renaming a property in Info
                // without changing these strings breaks the copy.
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "realHeaterStatus"));
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "rssi"));
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "eol"));
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "set"));
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "eolPushNotificationLevel"));
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "ans"));
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "requestedHeaterStatus"));
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "nightShiftMode"));
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "deviceName"));
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "mode"));
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "duration"));

                // A null list is written as size -1, so read can tell it from an empty list.
                val htune = InjectionUtil.getField(List::class.java, Info::class.java, instance, "htune") as List<HeaterTune>?;
                if (htune == null) {
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(htune.size);
                    // The loop variable shadows the list name. Each element is written by the
                    // HeaterTune wrapper with the same identity map, so shared elements are
                    // written once.
                    for (htune in htune) {
                        `HeaterTune$$Parcelable`.write(htune, parcel, flags, identityMap);
                    }
                }

                val schedule = InjectionUtil.getField(List::class.java, Info::class.java, instance, "schedule") as List<Schedule>?;
                if (schedule == null) {
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(schedule.size);
                    for (schedule in schedule) {
                        `Schedule$$Parcelable`.write(schedule, parcel, flags, identityMap);
                    }
                }

                // The remaining strings follow both lists, and read consumes them in this same
                // order.
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "groupName"));
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "scheduleType"));
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "scheduleTimestamp"));
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "ctry"));
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "seid"));
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "deviceChannelName"));
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "protocolVersion"));
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "startTime"));
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "messageVersion"));
                parcel.writeString(InjectionUtil.getField(String::class.java, Info::class.java, instance, "firmwareVersion"));
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): Info? {
            // Either a key seen earlier in this parcel (a null Info has the map's null key), or a
            // new key followed by the fields.
            val parcelIdentity: Int = parcel.readInt();
            val t: Info?;
            // A known key means this Info was already read in this parcel; a reserved one means it
            // is still being built, a cycle that cannot be resolved here.
            if (identityMap.containsKey(parcelIdentity)) {
                if (identityMap.isReserved(parcelIdentity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
                }
                t = identityMap.get(parcelIdentity) as Info?;
            } else {
                // The new instance enters the map before its fields are read, so nested reads that
                // refer back to it can find it.
                val identity: Int = identityMap.reserve();
                t = Info();
                identityMap.put(identity, t);
                InjectionUtil.setField(Info::class.java, t, "realHeaterStatus", parcel.readString());
                InjectionUtil.setField(Info::class.java, t, "rssi", parcel.readString());
                InjectionUtil.setField(Info::class.java, t, "eol", parcel.readString());
                InjectionUtil.setField(Info::class.java, t, "set", parcel.readString());
                InjectionUtil.setField(Info::class.java, t, "eolPushNotificationLevel", parcel.readString());
                InjectionUtil.setField(Info::class.java, t, "ans", parcel.readString());
                InjectionUtil.setField(Info::class.java, t, "requestedHeaterStatus", parcel.readString());
                InjectionUtil.setField(Info::class.java, t, "nightShiftMode", parcel.readString());
                InjectionUtil.setField(Info::class.java, t, "deviceName", parcel.readString());
                InjectionUtil.setField(Info::class.java, t, "mode", parcel.readString());
                InjectionUtil.setField(Info::class.java, t, "duration", parcel.readString());
                // A count of -1 restores a null list; 0 gives an empty list, because 0..-1 is an
                // empty range.
                var count: Int = parcel.readInt();
                var list: MutableList<HeaterTune>? = null;
                if (count >= 0) {
                    list = ArrayList<HeaterTune>(count);
                    for (x in 0..count-1) {
                        val heaterTune = `HeaterTune$$Parcelable`.read(parcel, identityMap)
                        list.add(heaterTune!!);
                    }
                }
                InjectionUtil.setField(Info::class.java, t, "htune", list);

                count = parcel.readInt();
                var list1: MutableList<Schedule>? = null;
                if (count >= 0) {
                    list1 = ArrayList<Schedule>(count);
                    for (x in 0..count-1) {
                        val schedule = `Schedule$$Parcelable`.read(parcel, identityMap)
                        list1.add(schedule);
                    }
                }
                InjectionUtil.setField(Info::class.java, t, "schedule", list1);
                InjectionUtil.setField(Info::class.java, t, "groupName", parcel.readString());
                InjectionUtil.setField(Info::class.java, t, "scheduleType", parcel.readString());
                InjectionUtil.setField(Info::class.java, t, "scheduleTimestamp", parcel.readString());
                InjectionUtil.setField(Info::class.java, t, "ctry", parcel.readString());
                InjectionUtil.setField(Info::class.java, t, "seid", parcel.readString());
                InjectionUtil.setField(Info::class.java, t, "deviceChannelName", parcel.readString());
                InjectionUtil.setField(Info::class.java, t, "protocolVersion", parcel.readString());
                InjectionUtil.setField(Info::class.java, t, "startTime", parcel.readString());
                InjectionUtil.setField(Info::class.java, t, "messageVersion", parcel.readString());
                InjectionUtil.setField(Info::class.java, t, "firmwareVersion", parcel.readString());
                // Registers the instance under the key that write put in the parcel, so later
                // references to that key return t.
                identityMap.put(parcelIdentity, t);
            }
            return t;
        }
    }
}

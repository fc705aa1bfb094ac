/*
 * Lets a SchedulesTrackingEvent travel in an Android Parcel, where writeToParcel and CREATOR call
 * the companion's write and read, each with a fresh IdentityCollection. Unlike the programs event,
 * write puts the length-prefixed TrackedSchedule list before the ocn, aid and dcn strings, and
 * read consumes them in that same order. Through the identity map, an instance already written in
 * this parcel comes back as the same object.
 */
package me.sysanor.insecticide.models.tracking.events

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Holds the event to write, or the one that CREATOR read back.
 */
class `SchedulesTrackingEvent$$Parcelable`(private val schedulesTrackingEvent: SchedulesTrackingEvent?) : Parcelable, ParcelWrapper<SchedulesTrackingEvent> {
    override fun getParcel(): SchedulesTrackingEvent? {
        return schedulesTrackingEvent
    }

    /**
     * A fresh identity map is started per call, which limits shared ids to this parcel.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        write(schedulesTrackingEvent, dest, flags, IdentityCollection())
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<`SchedulesTrackingEvent$$Parcelable`> = object : Parcelable.Creator<`SchedulesTrackingEvent$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `SchedulesTrackingEvent$$Parcelable` {
                return `SchedulesTrackingEvent$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`SchedulesTrackingEvent$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(schedulesTrackingEvent: SchedulesTrackingEvent?, parcel: Parcel?, flags: Int, identityMap: IdentityCollection?) {
            // A key of -1 means the event is not yet written; otherwise only its earlier id goes
            // out, and read returns the same object.
            val identity = identityMap!!.getKey(schedulesTrackingEvent)
            if (identity != -1) {
                parcel!!.writeInt(identity)
            } else {
                // put assigns the id that read will see, and the list follows right after it,
                // before the strings.
                parcel!!.writeInt(identityMap.put(schedulesTrackingEvent))
                // -1 marks a null list so that read restores null. For example, one schedule
                // writes the id, then 1, then its record, then the three strings.
                if (schedulesTrackingEvent!!.sched  == null) {
                    parcel.writeInt(-1)
                } else {
                    val size = schedulesTrackingEvent.sched!!.size
                    parcel.writeInt(size)
                    for (i in 0..size - 1) {
                        `TrackedSchedule$$Parcelable`.write(schedulesTrackingEvent.sched!!.get(i), parcel, flags, identityMap)
                    }
                }
                // The strings go ocn, aid, dcn, which is not the constructor order, and only after
                // every schedule record.
                parcel.writeString(schedulesTrackingEvent.ocn)
                parcel.writeString(schedulesTrackingEvent.aid)
                parcel.writeString(schedulesTrackingEvent.dcn)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel?, identityMap: IdentityCollection?): SchedulesTrackingEvent {
            val assignedId = parcel!!.readInt()
            var result: SchedulesTrackingEvent
            if (identityMap!!.containsKey(assignedId)) {
                // A reserved id throws; any other known id returns the instance already read for
                // it.
                if (identityMap.isReserved(assignedId)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    result = identityMap.get(assignedId) as SchedulesTrackingEvent
                }
            } else {
                // The new event is stored under a reservation first, and under the stream id only
                // once all its fields are filled.
                val reservation = identityMap.reserve()
                val newEvent = SchedulesTrackingEvent()
                identityMap.put(reservation, newEvent)
                val size = parcel.readInt()
                var list: ArrayList<TrackedSchedule>? = null
                // A negative length gives a null list; zero gives an empty list and the loop does
                // not run.
                if (size >= 0) {
                    list = ArrayList<TrackedSchedule>(size)
                    for (i in 0..size - 1) {
                        val trackedSchedule = `TrackedSchedule$$Parcelable`.read(parcel, identityMap)
                        list.add(trackedSchedule)
                    }
                }
                newEvent.sched = list
                // The strings are read only after the list, mirroring the order in write.
                newEvent.ocn = parcel.readString()
                newEvent.aid = parcel.readString()
                newEvent.dcn = parcel.readString()
                result = newEvent
                identityMap.put(assignedId, result)
            }
            return result

        }
    }
}

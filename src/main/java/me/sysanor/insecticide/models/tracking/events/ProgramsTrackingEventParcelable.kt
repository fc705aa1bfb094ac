/*
 * Lets a ProgramsTrackingEvent travel in an Android Parcel, where writeToParcel and CREATOR call
 * the companion's write and read, each with a fresh IdentityCollection. write emits an identity
 * int, then three strings, then a length-prefixed TrackedProgram list, and read consumes them in
 * the same order. Through the identity map, an instance already written in this parcel comes back
 * as the same object.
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
class `ProgramsTrackingEvent$$Parcelable`(private val programsTrackingEvent: ProgramsTrackingEvent?) : Parcelable, ParcelWrapper<ProgramsTrackingEvent> {
    override fun getParcel(): ProgramsTrackingEvent? {
        return programsTrackingEvent
    }

    /**
     * A fresh identity map is started here, so shared ids only span this one parcel.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        write(programsTrackingEvent, dest, flags, IdentityCollection())
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<`ProgramsTrackingEvent$$Parcelable`> = object : Parcelable.Creator<`ProgramsTrackingEvent$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `ProgramsTrackingEvent$$Parcelable` {
                return `ProgramsTrackingEvent$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`ProgramsTrackingEvent$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(programsTrackingEvent: ProgramsTrackingEvent?, parcel: Parcel?, flags: Int, identityMap: IdentityCollection?) {
            // A key of -1 means the event is not yet written; otherwise only its earlier id is
            // written, and read returns the same object.
            val identity = identityMap!!.getKey(programsTrackingEvent)
            if (identity != -1) {
                parcel!!.writeInt(identity)
            } else {
                // put assigns the id that read will see. The strings then go ocn, aid, dcn, which
                // is not the constructor order.
                parcel!!.writeInt(identityMap.put(programsTrackingEvent))
                parcel.writeString(programsTrackingEvent!!.ocn)
                parcel.writeString(programsTrackingEvent.aid)
                parcel.writeString(programsTrackingEvent.dcn)
                // -1 marks a null list so that read restores null. For example, two programs write
                // 2 and then both records.
                if (programsTrackingEvent.Prgrm == null) {
                    parcel.writeInt(-1)
                } else {
                    val size = programsTrackingEvent.Prgrm!!.size
                    parcel.writeInt(size)
                    for (i in 0..size - 1) {
                        `TrackedProgram$$Parcelable`.write(programsTrackingEvent.Prgrm!!.get(i), parcel, flags, identityMap)
                    }
                }
            }
        }

        @JvmStatic
        fun read(parcel: Parcel?, identityMap: IdentityCollection?): ProgramsTrackingEvent {
            val assignedId = parcel!!.readInt()
            var result: ProgramsTrackingEvent
            // A reserved id throws; any other known id returns the instance already read for it.
            if (identityMap!!.containsKey(assignedId)) {
                if (identityMap.isReserved(assignedId)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    result = identityMap.get(assignedId) as ProgramsTrackingEvent
                }
            } else {
                // The new event is stored under a reservation first, and under the stream id only
                // once all its fields are filled.
                val reservation = identityMap.reserve()
                val newEvent = ProgramsTrackingEvent()
                identityMap.put(reservation, newEvent)
                newEvent.ocn = parcel.readString()
                newEvent.aid = parcel.readString()
                newEvent.dcn = parcel.readString()
                val size = parcel.readInt()
                var list: ArrayList<TrackedProgram>? = null
                // A negative length gives a null list; zero gives an empty list and the loop does
                // not run.
                if (size >= 0) {
                    list = ArrayList<TrackedProgram>(size)
                    for (i in 0..size - 1) {
                        val trackedProgram = `TrackedProgram$$Parcelable`.read(parcel, identityMap)
                        list.add(trackedProgram)
                    }
                }
                newEvent.Prgrm = list
                result = newEvent
                identityMap.put(assignedId, result)
            }
            return result
        }
    }

}

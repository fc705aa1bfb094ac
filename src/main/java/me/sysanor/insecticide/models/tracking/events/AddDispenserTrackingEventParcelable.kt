/*
 * Parcels and unparcels an AddDispenserTrackingEvent by hand for Parceler. writeToParcel and
 * CREATOR each start a fresh IdentityCollection and hand off to the static write and read. Those
 * methods track instances by integer id, so an object seen twice is written once and then only
 * referenced. read must consume the strings in exactly the order write emits them, because Parcel
 * fields carry no names.
 */
package me.sysanor.insecticide.models.tracking.events

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

// Parceler resolves this wrapper by the "$$Parcelable" class name suffix
class `AddDispenserTrackingEvent$$Parcelable`(private val addDispenserTrackingEvent: AddDispenserTrackingEvent) : Parcelable, ParcelWrapper<AddDispenserTrackingEvent> {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(addDispenserTrackingEvent, dest, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): AddDispenserTrackingEvent {
        return addDispenserTrackingEvent
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<`AddDispenserTrackingEvent$$Parcelable`> = object : Parcelable.Creator<`AddDispenserTrackingEvent$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `AddDispenserTrackingEvent$$Parcelable` {
                return `AddDispenserTrackingEvent$$Parcelable`(read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`AddDispenserTrackingEvent$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(model: AddDispenserTrackingEvent?, dest: Parcel, flags: Int, identity: IdentityCollection) {
            // A key other than -1 means this instance was already written in this pass, so only
            // its id is written.
            val id = identity.getKey(model)
            if (id != -1) {
                dest.writeInt(id)
                return
            }
            dest.writeInt(identity.put(model))
            // model!! throws if a null model gets here. The order gn, appv, dn, ocn, ua, aid, dcn,
            // dmh, cid must match read; swapping two lines only here would load appv into gn.
            dest.writeString(model!!.gn)
            dest.writeString(model.appv)
            dest.writeString(model.dn)
            dest.writeString(model.ocn)
            dest.writeString(model.ua)
            dest.writeString(model.aid)
            dest.writeString(model.dcn)
            dest.writeString(model.dmh)
            dest.writeString(model.cid)
        }

        @JvmStatic
        fun read(source: Parcel, identity: IdentityCollection): AddDispenserTrackingEvent {
            val id = source.readInt()
            if (identity.containsKey(id)) {
                if (identity.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identity.get(id) as AddDispenserTrackingEvent
                }
            } else {
                val res = AddDispenserTrackingEvent()
                // A reserved slot marks the object as under construction. A self-reference read
                // mid-build then hits the isReserved check instead of recursing.
                identity.put(identity.reserve(), res)
                res.gn = source.readString()
                res.appv = source.readString()
                res.dn = source.readString()
                res.ocn = source.readString()
                res.ua = source.readString()
                res.aid = source.readString()
                res.dcn = source.readString()
                res.dmh = source.readString()
                res.cid = source.readString()
                // The object is stored under its written id only after all nine strings are read,
                // so later back-references resolve to it.
                identity.put(id, res)
                return res
            }
        }
    }
}

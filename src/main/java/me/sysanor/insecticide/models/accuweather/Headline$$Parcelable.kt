/*
 * Flattens a Headline into an Android Parcel as a fixed run of ints, longs and strings, and
 * rebuilds it by reading the same run back. writeToParcel and CREATOR each start a fresh
 * IdentityCollection and pass it to the static write and read. These first exchange an integer
 * key, so an instance already seen in that call tree goes out as its key alone. read must consume
 * values in exactly the order write emits them; a field moved or added on one side only shifts
 * every later value.
 */
package me.sysanor.insecticide.models.accuweather

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `Headline$$Parcelable`(private val headline: Headline?) : Parcelable, ParcelWrapper<Headline> {

    override fun getParcel(): Headline? {
        return headline
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel,
                               flags: Int) {
        write(headline, dest, flags, IdentityCollection())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<`Headline$$Parcelable`> = object : Parcelable.Creator<`Headline$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `Headline$$Parcelable` {
                return `Headline$$Parcelable`(
                    read(
                        source,
                        IdentityCollection()
                    )
                )
            }

            override fun newArray(size: Int): Array<`Headline$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(headline: Headline?,
                  parcel: Parcel,
                  flags: Int,
                  identityCollection: IdentityCollection) {
            // A key other than -1 means this instance was already written with this collection, so
            // only its key goes out and the reader returns its cached instance.
            val identity = identityCollection.getKey(headline)
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                parcel.writeInt(identityCollection.put(headline))
                // A -1 marker stands for a null boxed value
                if (headline!!.Severity == null) {
                    parcel.writeInt(-1)
                } else {
                    // Any non-negative marker means a value follows; Severity 3 goes out as 1 then
                    // 3.
                    parcel.writeInt(1)
                    parcel.writeInt(headline.Severity!!)
                }
                if (headline.EndEpochDate == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeLong(headline.EndEpochDate!!)
                }
                if (headline.EffectiveEpochDate == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeLong(headline.EffectiveEpochDate!!)
                }
                // Strings carry no marker because writeString and readString pass null through.
                // Their order here, not their declaration order in Headline, is what read must
                // match.
                parcel.writeString(headline.EndDate)
                parcel.writeString(headline.Link)
                parcel.writeString(headline.Text)
                parcel.writeString(headline.Category)
                parcel.writeString(headline.MobileLink)
                parcel.writeString(headline.EffectiveDate)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel,
                 identityCollection: IdentityCollection): Headline? {
            val id = parcel.readInt()
            return if (identityCollection.containsKey(id)) {
                if (identityCollection.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                identityCollection.get(id) as Headline?
            } else {
                // Registering the empty instance under a reserved slot before reading fields lets
                // nested reads detect a reference to an object still under construction.
                val reservedId = identityCollection.reserve()
                val headline = Headline()
                identityCollection.put(reservedId, headline)
                // The first readInt is the marker; only when it is not negative is a second
                // readInt taken as the value, mirroring write.
                headline.Severity = if (parcel.readInt() < 0) null else parcel.readInt()
                headline.EndEpochDate = if (parcel.readInt() < 0) null else parcel.readLong()
                headline.EffectiveEpochDate = if (parcel.readInt() < 0) null else parcel.readLong()
                headline.EndDate = parcel.readString()
                headline.Link = parcel.readString()
                headline.Text = parcel.readString()
                headline.Category = parcel.readString()
                headline.MobileLink = parcel.readString()
                headline.EffectiveDate = parcel.readString()
                // Filing the finished object under the key from the parcel lets later back
                // references to that key return this same instance.
                identityCollection.put(id, headline)

                headline
            }
        }
    }
}

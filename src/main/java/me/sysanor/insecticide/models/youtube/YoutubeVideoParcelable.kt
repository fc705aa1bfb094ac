package me.sysanor.insecticide.models.youtube

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Wraps a possibly null YoutubeVideo. Each top-level write or read uses a new IdentityCollection,
 * so ids only match within one parcel.
 */
class `YoutubeVideo$$Parcelable`(private var youtubeVideo: YoutubeVideo?) : Parcelable, ParcelWrapper<YoutubeVideo> {
    override fun writeToParcel(parcel: Parcel, flags: Int) = write(youtubeVideo, parcel, flags, IdentityCollection())

    override fun describeContents(): Int = 0

    override fun getParcel(): YoutubeVideo? = youtubeVideo

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<`YoutubeVideo$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `YoutubeVideo$$Parcelable` = `YoutubeVideo$$Parcelable`(read(parcel, IdentityCollection()))

            override fun newArray(size: Int): Array<`YoutubeVideo$$Parcelable`?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun write(youtubeVideo: YoutubeVideo?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {

            // A repeat instance is written as the id it got on its first write.
            val exists = identityMap.getKey(youtubeVideo)
            if (exists != -1) {
                parcel.writeInt(exists)
                return
            }

            val id = identityMap.put(youtubeVideo)
            parcel.writeInt(id)
            parcel.writeValue(youtubeVideo?.itag)
            listOf(youtubeVideo?.type, youtubeVideo?.codecs, youtubeVideo?.fallback_host, youtubeVideo?.url, youtubeVideo?.quality).forEach { parcel.writeString(it) }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): YoutubeVideo {
            // The id for this instance
            val id = parcel.readInt()

            // If this id exists in our identity map that means we have seen it before.
            val res: YoutubeVideo

            // An id that is still reserved belongs to an instance under construction, so reading
            // it again is treated as a loop and throws.
            if (identityMap.containsKey(id)) {
                // We do not allow reading an instance that has not yet been built
                if (identityMap.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    res = identityMap.get(id) as YoutubeVideo
                }
            } else {
                // In case this object has a reference to itself we'll place a reservation in the map, then fill out its properties
                val reservationId = identityMap.reserve()

                res = YoutubeVideo(parcel.readValue(null) as Int?, parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

                // Put to map so we have a reference for it later
                identityMap.put(reservationId, res)


                // Later reads of this id in the same parcel return this same instance.
                identityMap.put(id, res)
            }

            return res
        }
    }
}

/*
 * Moves YoutubeResponse instances through an Android Parcel. Each of the response's string fields
 * is written and read one by one, in the order set by the FIELDS list, using Parceler's reflection
 * helpers. An IdentityCollection gives each object an integer id, so an object seen again is
 * written as its id alone. read mirrors write exactly, so the two must stay in step with each
 * other and with YoutubeResponse's fields.
 */
package me.sysanor.insecticide.models.youtube

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Wraps one response so it can be placed in a Bundle or Intent. getParcel hands the response back
 * unchanged.
 */
class `YoutubeResponse$$Parcelable`(private val youtubeResponse: YoutubeResponse) : Parcelable, ParcelWrapper<YoutubeResponse> {


    /**
     * A fresh IdentityCollection means ids only dedupe within this single write.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        write(youtubeResponse, out, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): YoutubeResponse {

        return youtubeResponse
    }

    companion object {

        /** Every field of YoutubeResponse, in the order the parcel holds them. */
        private val FIELDS = listOf(
                "iurlhq", "vmap", "ucid", "use_cipher_signature", "videostats_playback_base_url",
                "is_listed", "iurlhq720", "iurlsd", "view_count", "dashmpd", "of", "plid", "author",
                "fexp", "hl", "remarketing_url", "no_get_video_log", "ldpj", "cver",
                "ypc_ad_indicator", "pltype", "iurlmaxres", "allow_ratings", "iurl", "token",
                "video_verticals", "timestamp", "has_cc", "fmt_list", "account_playback_token",
                "muted", "url_encoded_fmt_stream_map", "probe_url", "allow_embed", "status", "vm",
                "iurlmq", "ptk", "tmi", "idpj", "video_id", "loudness", "eventid", "avg_rating",
                "length_seconds", "short_view_count_text", "cl", "relative_loudness", "title", "c",
                "thumbnail_url", "watermark")

        @JvmField
        val CREATOR: Parcelable.Creator<`YoutubeResponse$$Parcelable`> = object : Parcelable.Creator<`YoutubeResponse$$Parcelable`> {
            override fun createFromParcel(`in`: Parcel): `YoutubeResponse$$Parcelable` {
                return `YoutubeResponse$$Parcelable`(read(`in`, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`YoutubeResponse$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(`object`: YoutubeResponse, out: Parcel, flags: Int, identityCollection: IdentityCollection) {
            // getKey returns -1 for an object not yet written. Any other value means the object
            // only needs its id repeated.
            val id = identityCollection.getKey(`object`)
            if (id != -1) {
                out.writeInt(id)
            } else {
                // The new id comes first, then one string per FIELDS entry, nulls included. A
                // field added to YoutubeResponse but left out of FIELDS is not carried across.
                out.writeInt(identityCollection.put(`object`))
                // read() takes the fields back in the order of FIELDS.
                FIELDS.forEach { out.writeString(InjectionUtil.getField(String::class.java, YoutubeResponse::class.java, `object`, it)) }
            }
        }

        @JvmStatic
        fun read(`in`: Parcel, identityCollection: IdentityCollection): YoutubeResponse {
            val id = `in`.readInt()

            val `object`: YoutubeResponse

            // A reserved id is one whose object is still being built, so meeting it again means a
            // cycle.
            if (identityCollection.containsKey(id)) {
                if (identityCollection.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                `object` = identityCollection.get(id) as YoutubeResponse
            } else {
                // The key is reserved before any field is read, so a nested reference back to this
                // object during reading would be detected as a loop.
                val key = identityCollection.reserve()

                val created = YoutubeResponse()
                // Each readString must line up with the matching writeString in write, because the
                // parcel carries no field names.
                FIELDS.forEach { InjectionUtil.setField(YoutubeResponse::class.java, created, it, `in`.readString()) }
                identityCollection.put(key, created)
                `object` = created
                // The object is stored under the id that was read, so later back-references in the
                // same parcel resolve to this same instance.
                identityCollection.put(id, `object`)
            }

            return `object`

        }
    }
}

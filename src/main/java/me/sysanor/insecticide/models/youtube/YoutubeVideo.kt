package me.sysanor.insecticide.models.youtube

import org.parceler.Parcel

/**
 * Every parameter defaults to null, so a stream entry may leave any of them out.
 */
@Parcel(value = Parcel.Serialization.BEAN)
data class YoutubeVideo(val itag: Int? = null,
                        val type: String? = null,
                        val codecs: String? = null,
                        val fallback_host: String? = null,
                        val url: String? = null,
                        val quality: String? = null)

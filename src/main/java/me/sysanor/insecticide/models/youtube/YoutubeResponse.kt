/*
 * Holds a YouTube response as nullable string fields and turns its url_encoded_fmt_stream_map into
 * a list of YoutubeVideo stream entries. The lazy videos list splits that field on commas and
 * parses each piece as a query string through YoutubeHelper.getQueryMap. getBestAvailableQuality
 * then searches that list by itag in a fixed order of preference. The @Parcel annotation lets
 * Parceler pass instances between Android components.
 */
package me.sysanor.insecticide.models.youtube

import me.sysanor.insecticide.network.YoutubeHelper
import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN) data class YoutubeResponse(
        val iurlhq: String? = null,
        val vmap: String? = null,
        val ucid: String? = null,
        val use_cipher_signature: String? = null,
        val videostats_playback_base_url: String? = null,
        val is_listed: String? = null,
        val iurlhq720: String? = null,
        val iurlsd: String? = null,
        val view_count: String? = null,
        val dashmpd: String? = null,
        val of: String? = null,
        val plid: String? = null,
        val author: String? = null,
        val fexp: String? = null,
        val hl: String? = null,
        val remarketing_url: String? = null,
        val no_get_video_log: String? = null,
        val ldpj: String? = null,
        val cver: String? = null,
        val ypc_ad_indicator: String? = null,
        val pltype: String? = null,
        val iurlmaxres: String? = null,
        val allow_ratings: String? = null,
        val iurl: String? = null,
        val token: String? = null,
        val video_verticals: String? = null,
        val timestamp: String? = null,
        val has_cc: String? = null,
        val fmt_list: String? = null,
        val account_playback_token: String? = null,
        val muted: String? = null,
        val url_encoded_fmt_stream_map: String? = null,
        val probe_url: String? = null,
        val allow_embed: String? = null,
        val status: String? = null,
        val vm: String? = null,
        val iurlmq: String? = null,
        val ptk: String? = null,
        val tmi: String? = null,
        val idpj: String? = null,
        val video_id: String? = null,
        val loudness: String? = null,
        val eventid: String? = null,
        val avg_rating: String? = null,
        val length_seconds: String? = null,
        val short_view_count_text: String? = null,
        val cl: String? = null,
        val relative_loudness: String? = null,
        val title: String? = null,
        val c: String? = null,
        val thumbnail_url: String? = null,
        val watermark: String? = null) {

    // Built once, on first access, and cached after that. A null stream map gives an empty list
    // rather than null, so callers can iterate without checks.
    val videos: List<YoutubeVideo> by lazy {
        // break url_encoded_fmt_stream_map by comma
        url_encoded_fmt_stream_map?.split(",")?.
                // map each element of that list to a youtube video
                map {
                    // parse each element as query string
                    val map = YoutubeHelper.getQueryMap(it)
                    // Keys that are absent from a piece become null fields. A non-numeric itag
                    // makes toInt throw NumberFormatException and fails the whole lazy init. For
                    // example, the piece "itag=22&quality=hd720&url=..." gives a video with itag
                    // 22, quality "hd720" and a null codecs field.
                    YoutubeVideo(itag = map.get("itag")?.toInt(),
                            type = map.get("type"),
                            codecs = map.get("codecs"),
                            fallback_host = map.get("fallback_host"),
                            url = map.get("url"),
                            quality = map.get("quality"))
                    // create a comfortable-to-use list of youtube video
                } ?: listOf<YoutubeVideo>()
    }

    // Picks the highest known quality, falling back to the first video
    fun getBestAvailableQuality() : YoutubeVideo? {
        // The first match in this chain wins. Given videos with itags 18 and 22 in that order, the
        // itag 22 entry is returned even though it comes second. An empty list returns null.
        return videos.firstOrNull { it.itag == YOUTUBE_VIDEO_QUALITY_HD_1080 } ?:
                videos.firstOrNull { it.itag == YOUTUBE_VIDEO_QUALITY_HD_720 } ?:
                videos.firstOrNull { it.itag == YOUTUBE_VIDEO_QUALITY_MEDIUM_360  } ?:
                videos.firstOrNull { it.itag == YOUTUBE_VIDEO_QUALITY_SMALL_240 } ?:
                videos.firstOrNull()
    }

    // The itag values that getBestAvailableQuality compares against.
    companion object {
        private val YOUTUBE_VIDEO_QUALITY_SMALL_240 = 36
        private val YOUTUBE_VIDEO_QUALITY_MEDIUM_360 = 18
        private val YOUTUBE_VIDEO_QUALITY_HD_720 = 22
        private val YOUTUBE_VIDEO_QUALITY_HD_1080 = 37
    }

}

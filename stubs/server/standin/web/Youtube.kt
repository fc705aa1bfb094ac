// Stand-in for YouTube's get_video_info (the query-string answer the app parses into
// YoutubeResponse: title, thumbnails and url_encoded_fmt_stream_map), the video streams it lists
// (tiny files) and the thumbnails, for the app's tutorial and support videos.
package standin.web

import java.net.URLEncoder

internal object Youtube {

    private class Video(val title: String, val author: String, val seconds: Int, val views: Long, val itags: List<Int>)

    /** The stream formats: itag -> type, quality, size. */
    private class Format(val type: String, val quality: String, val width: Int, val height: Int)

    private val formats = mapOf(
            37 to Format("video/mp4; codecs=\"avc1.640028, mp4a.40.2\"", "hd1080", 1920, 1080),
            22 to Format("video/mp4; codecs=\"avc1.64001F, mp4a.40.2\"", "hd720", 1280, 720),
            43 to Format("video/webm; codecs=\"vp8.0, vorbis\"", "medium", 640, 360),
            18 to Format("video/mp4; codecs=\"avc1.42001E, mp4a.40.2\"", "medium", 640, 360),
            36 to Format("video/3gpp; codecs=\"mp4v.20.3, mp4a.40.2\"", "small", 320, 240))

    /** The consumer-support topics, in the order of the settings customer_support_video_<country>_1..13. */
    private val supportTopics = listOf(
            "What is in the box" to 48, "Plugging in the dispenser" to 35, "Connecting to Wi-Fi" to 126,
            "Changing the bottle" to 52, "The modes" to 71, "Timers" to 44, "Smart mode" to 83,
            "Schedules" to 97, "Groups" to 66, "Sharing with your family" to 58, "The mosquito forecast" to 61,
            "Night shift" to 39, "Resetting the dispenser" to 47)

    /** The support videos' ids (HM<country>NNvideo) and title prefixes per country. */
    private val supportCountries = listOf("ko" to "HomeMat 도움말", "sp" to "Ayuda HomeMat", "it" to "Assistenza HomeMat", "fr" to "Aide HomeMat")

    /** The videos by id (the settings youtube_tutorial, youtube_tutorial_setup, youtube_smart_assistant, youtube_mood_*, customer_support_video_*). */
    private val videos = supportCountries.flatMap { (country, prefix) ->
        supportTopics.mapIndexed { i, (topic, seconds) ->
            val number = "%02d".format(i + 1)
            "HM${country}${number}video" to Video("$prefix $number – $topic", "HomeMat", seconds, 1200L + 173L * i,
                    if (i % 3 == 0) listOf(22, 18, 36) else listOf(18, 36))
        }
    }.toMap() + mapOf(
            "HMsetup0001" to Video("HomeMat – Setting up your dispenser", "HomeMat", 94, 48211, listOf(22, 43, 18, 36)),
            "HMtutSetup1" to Video("HomeMat – Connecting to Wi-Fi step by step", "HomeMat", 132, 20977, listOf(37, 22, 18, 36)),
            "HMsmartAsst" to Video("HomeMat – The smart assistant", "HomeMat", 61, 13520, listOf(22, 18)),
            "HMmood15sec" to Video("HomeMat – Quiet nights (15 s)", "HomeMat", 15, 310442, listOf(18, 36)),
            "HMmood30sec" to Video("HomeMat – Quiet nights (30 s)", "HomeMat", 30, 188305, listOf(22, 18, 36)),
            "HMmoodFull1" to Video("HomeMat – Quiet nights", "HomeMat", 118, 95870, listOf(37, 22, 43, 18)))

    /** Thumbnail names and sizes. */
    private val thumbnails = mapOf(
            "default" to (120 to 90), "mqdefault" to (320 to 180), "hqdefault" to (480 to 360),
            "sddefault" to (640 to 480), "maxresdefault" to (1280 to 720))

    private fun enc(text: String) = URLEncoder.encode(text, "UTF-8")

    private fun queryString(fields: List<Pair<String, String>>) = fields.joinToString("&") { "${it.first}=${enc(it.second)}" }

    fun handle(call: Call, s: List<String>) {
        if (call.method != "GET") return call.methodNotAllowed()
        when {
            s == listOf("get_video_info") -> info(call)
            s == listOf("videoplayback") -> stream(call)
            s.size == 3 && s[0] == "vi" && s[2].endsWith(".jpg") -> {
                // Only the five names in thumbnails are served here, so any other name such as
                // 0.jpg gives 404 in this stub, unlike YouTube, which also serves the numbered
                // frames 0.jpg to 3.jpg for a video.
                val size = thumbnails[s[2].removeSuffix(".jpg")]
                if (s[1] !in videos || size == null) return call.notFound()
                call.bytes(200, "image/jpeg", Call.picture(size.first, size.second, s[1], "jpg"))
            }
            else -> call.notFound()
        }
    }

    /** status=ok and the video's fields, or status=fail with the reason. */
    private fun info(call: Call) {
        val id = call.query["video_id"].orEmpty()
        val video = videos[id]
        if (video == null) {
            val (code, reason) = if (id.isEmpty()) "2" to "Invalid parameters." else "100" to "This video does not exist."
            return call.text(200, queryString(listOf("status" to "fail", "errorcode" to code, "reason" to reason)))
        }
        val thumbs = "${call.base}/youtube/vi/$id"
        // each stream is itself a query string; the list is comma separated
        val streams = video.itags.joinToString(",") { itag ->
            val format = formats.getValue(itag)
            queryString(listOf("itag" to "$itag",
                    "url" to "${call.base}/youtube/videoplayback?id=$id&itag=$itag",
                    "type" to format.type,
                    "quality" to format.quality))
        }
        val fields = mutableListOf(
                "status" to "ok",
                "video_id" to id,
                "title" to video.title,
                "author" to video.author,
                "length_seconds" to "${video.seconds}",
                "view_count" to "${video.views}",
                "timestamp" to "${System.currentTimeMillis() / 1000}",
                "allow_embed" to "1",
                "allow_ratings" to "1",
                "thumbnail_url" to "$thumbs/default.jpg",
                "iurl" to "$thumbs/hqdefault.jpg",
                "iurlmq" to "$thumbs/mqdefault.jpg",
                "iurlhq" to "$thumbs/hqdefault.jpg",
                "iurlsd" to "$thumbs/sddefault.jpg",
                "fmt_list" to video.itags.joinToString(",") { "$it/${formats.getValue(it).width}x${formats.getValue(it).height}" },
                "url_encoded_fmt_stream_map" to streams)
        // a maximum-resolution thumbnail only for videos with an HD stream
        if (video.itags.any { formats.getValue(it).height >= 720 }) fields.add("iurlmaxres" to "$thumbs/maxresdefault.jpg")
        call.text(200, queryString(fields))
    }

    /** A tiny file of the stream's container type that names the video and format. */
    private fun stream(call: Call) {
        val id = call.query["id"].orEmpty()
        val itag = call.query["itag"]?.toIntOrNull()
        val video = videos[id]
        if (video == null || itag !in video.itags) return call.notFound()
        val format = formats.getValue(itag!!)
        val mime = format.type.substringBefore(';')
        val text = "$id itag $itag ${format.width}x${format.height} ${video.seconds}s".toByteArray()
        val bytes = if (mime == "video/webm") byteArrayOf(0x1A, 0x45, 0xDF.toByte(), 0xA3.toByte()) + text
        else box("ftyp", (if (mime == "video/3gpp") "3gp4" else "isom").toByteArray() + byteArrayOf(0, 0, 2, 0) + "isommp41".toByteArray()) +
                box("free", text)
        call.bytes(200, mime, bytes)
    }

    /** An MP4 box: 4-byte size, 4-byte type, payload. */
    private fun box(type: String, payload: ByteArray): ByteArray {
        val size = 8 + payload.size
        return byteArrayOf((size ushr 24).toByte(), (size ushr 16).toByte(), (size ushr 8).toByte(), size.toByte()) +
                type.toByteArray() + payload
    }
}

/*
 * Static helpers for video links, with no state beyond the constant prefix. One turns a URL query
 * string into a map of decoded values. One picks a stream link by quality key and parses it into a
 * Uri. The last two read configured short links and strip the prefix, leaving only what follows
 * it.
 */
package me.sysanor.insecticide.network

import android.net.Uri
import android.util.SparseArray

import java.net.URLDecoder

import me.sysanor.insecticide.AppCountry
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.misc.asString

class YoutubeHelper {
    companion object {
        val YOUTUBE_SUFFIX = "https://youtu.be/"

        /**
         * Splits on '&', then on '='. Only fields with exactly two parts are kept, so "a=b=c" and
         * "a=" are skipped. A later duplicate key overwrites an earlier one. For example,
         * "id=abc&t=Hi+there" gives {id=abc, t="Hi there"}.
         */
        fun getQueryMap(queryString: String, charsetName: String = Charsets.UTF_8.name()): HashMap<String, String> {
            val map = HashMap<String, String>()
            val fields = queryString.split(Regex("&")).dropLastWhile { it.isEmpty() }
            for (field in fields) {
                val pair = field.split(Regex("=")).dropLastWhile { it.isEmpty() }
                if (pair.size == 2) {
                    val key = pair[0]
                    val value = URLDecoder.decode(pair[1].replace('+', ' '), charsetName)
                    map.put(key, value)
                }
            }
            return map
        }

        fun extractVideoUri(quality: Int, streamLinks: SparseArray<String>): Uri? {
            var videoUri: Uri? = null

            // Returns null when no link is stored for this quality key.
            if (streamLinks.get(quality, null) != null) {
                val streamLink = streamLinks.get(quality)
                videoUri = Uri.parse(streamLink)
            }
            return videoUri
        }

        fun getUrls(): List<String> {
            return AppCountry.appCountry.customerServiceYoutubeUrls.map { it.asString().replace(YOUTUBE_SUFFIX, "") }
        }

        fun getUrl(field: CountryConfiguration.Field): String {
            val value = CountryConfiguration[field]
            // Gives an empty string when the field or its string value is null.
            return value?.stringValue?.replace(YOUTUBE_SUFFIX, "") ?: ""
        }
    }
}

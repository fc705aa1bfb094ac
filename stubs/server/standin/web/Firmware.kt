// Stand-in for the dispensers' firmware host (an S3-style bucket per firmware line): the XML
// bucket listing the app reads into Firmwares, <bucket>/version_l2b naming the latest firmware
// file, and the firmware files themselves, which a dispenser downloads.
package standin.web

import java.security.MessageDigest
import java.util.Random

internal object FirmwareHost {

    /** One firmware file: <LINE>-<version>.bin. */
    private class File(val key: String, val lastModified: String) {
        val version get() = key.substringAfterLast('-').removeSuffix(".bin")
    }

    /**
     * The buckets: the settings dispenser_firmware_update_url_smartfw / _hsmfw, and the country
     * configuration's otapth per country.
     */
    private val buckets = mapOf(
            "smartfw" to listOf(
                    File("SMARTFW-1.0.3.bin", "2025-03-04T09:12:40.000Z"),
                    File("SMARTFW-1.1.0.bin", "2025-09-22T14:30:05.000Z")),
            "hsmfw" to listOf(
                    File("HSMFW-2.0.5.bin", "2024-11-18T10:01:12.000Z"),
                    File("HSMFW-2.1.5.bin", "2025-05-06T08:45:51.000Z"),
                    File("HSMFW-2.2.2.bin", "2025-10-14T16:20:33.000Z")),
            "hsmfw-eu" to listOf(
                    File("HSMFW-2.1.5.bin", "2025-05-06T08:47:02.000Z"),
                    File("HSMFW-2.2.2.bin", "2025-10-14T16:22:10.000Z"),
                    File("HSMFW-2.2.3.bin", "2026-02-09T11:05:47.000Z")),
            "hsmfw-ko" to listOf(
                    File("HSMFW-2.1.4.bin", "2025-04-28T02:13:19.000Z"),
                    File("HSMFW-2.2.3.bin", "2026-02-10T01:58:26.000Z")))

    /** The file's bytes: a header line naming it, then 2 KiB that are the same for the same file. */
    fun content(bucket: String, key: String): ByteArray {
        val header = "$key $bucket\n".toByteArray()
        val rest = ByteArray(2048).also { Random("$bucket/$key".hashCode().toLong()).nextBytes(it) }
        return header + rest
    }

    private fun latest(files: List<File>) = files.maxWithOrNull { a, b ->
        val x = a.version.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.version.split('.').map { it.toIntOrNull() ?: 0 }
        (0 until maxOf(x.size, y.size)).map { (x.getOrElse(it) { 0 }).compareTo(y.getOrElse(it) { 0 }) }.firstOrNull { it != 0 } ?: 0
    }!!

    fun handle(call: Call, s: List<String>) {
        if (call.method != "GET") return call.methodNotAllowed()
        val bucket = s.firstOrNull() ?: return call.notFound()
        val files = buckets[bucket] ?: return noSuch("NoSuchBucket", "The specified bucket does not exist", call, bucket)
        when {
            s.size == 1 -> listing(call, bucket, files)
            s.size == 2 && s[1] == "version_l2b" -> call.text(200, latest(files).key)
            s.size == 2 -> files.firstOrNull { it.key == s[1] }
                    ?.let { call.bytes(200, "application/octet-stream", content(bucket, it.key)) }
                    ?: noSuch("NoSuchKey", "The specified key does not exist.", call, s[1])
            else -> noSuch("NoSuchKey", "The specified key does not exist.", call, s.drop(1).joinToString("/"))
        }
    }

    private fun noSuch(code: String, message: String, call: Call, name: String) = call.xml(404,
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>$code</Code><Message>$message</Message>" +
                    "<Resource>${Call.esc(name)}</Resource></Error>")

    /** ListBucketResult: Name, Prefix, Marker, MaxKeys, IsTruncated and one Contents per file. */
    private fun listing(call: Call, bucket: String, files: List<File>) {
        val xml = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult>")
                .append("<Name>$bucket</Name><Prefix></Prefix><Marker></Marker>")
                .append("<MaxKeys>1000</MaxKeys><IsTruncated>false</IsTruncated>")
        files.forEach {
            val bytes = content(bucket, it.key)
            val etag = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { b -> "%02x".format(b) }
            xml.append("<Contents><Key>${it.key}</Key><LastModified>${it.lastModified}</LastModified>")
                    .append("<ETag>&quot;$etag&quot;</ETag><Size>${bytes.size}</Size><StorageClass>STANDARD</StorageClass></Contents>")
        }
        call.xml(200, xml.append("</ListBucketResult>").toString())
    }
}

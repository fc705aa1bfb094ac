// How a dispenser seals and opens its messages, with the app's own AES (NativeOpenSSL): on its
// setup port with the key made from its SSID, on PubNub with the owner's cipher from the setup.
// A message is plain JSON, or the time-stamped variant, or V1; a reply goes out in the form of
// the message it answers.
package standin.dispenser

import net.vallavan.openssl.jni.NativeOpenSSL
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

enum class Variant { PLAIN, TIME_BASED, V1 }

internal class Opened(val text: String, val variant: Variant)

internal object Crypto {

    private val ssl = NativeOpenSSL().apply { init() }

    /** The setup port's key: the first half of SHA-256 over the SSID's last 6 hex digits (3 bytes) and 13 zero bytes. */
    fun keyFromSsid(ssid: String): ByteArray {
        val suffix = NativeOpenSSL.fromHexString(ssid.takeLast(6))
        val digest = MessageDigest.getInstance("SHA-256").digest(suffix + ByteArray(13))
        return digest.copyOf(16)
    }

    /** The text of [message] and its form; null when it opens as neither variant with [key]. */
    @Synchronized
    fun open(key: ByteArray?, message: String): Opened? {
        val m = message.trim()
        if (m.startsWith("{")) return Opened(m, Variant.PLAIN)
        if (key == null) return null
        try {
            val d = ssl.decrypt(key, m)
            if (d.data.startsWith("{") && !d.timedOut(1, TimeUnit.DAYS)) return Opened(d.data, Variant.TIME_BASED)
        } catch (e: IllegalArgumentException) {
        }
        try {
            val text = ssl.decryptV1(key, m)
            if (text.startsWith("{")) return Opened(text, Variant.V1)
        } catch (e: IllegalArgumentException) {
        }
        return null
    }

    @Synchronized
    fun seal(key: ByteArray?, text: String, variant: Variant): String = when {
        variant == Variant.PLAIN || key == null -> text
        variant == Variant.TIME_BASED -> ssl.encrypt(key, text).data
        else -> ssl.encryptV1(key, text)
    }
}

// Stands in for com.orhanobut:hawk 1.x (only 2.x, with another API, is served): the builder that
// Hawk.init returns; build() makes Hawk usable.
package com.orhanobut.hawk

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.spec.SecretKeySpec

class HawkBuilder internal constructor(private val context: Context) {

    /** How Hawk stores values: as plain text, or AES encrypted (MEDIUM). */
    enum class EncryptionMethod {
        NO_ENCRYPTION, MEDIUM
    }

    private var encryptionMethod = EncryptionMethod.NO_ENCRYPTION
    private var storage: SharedPreferences? = null

    fun setEncryptionMethod(encryptionMethod: EncryptionMethod): HawkBuilder = apply {
        this.encryptionMethod = encryptionMethod
    }

    fun setStorage(storage: SharedPreferences): HawkBuilder = apply { this.storage = storage }

    fun build() {
        Hawk.build(storage ?: newSharedPrefStorage(context),
                if (encryptionMethod == EncryptionMethod.MEDIUM) loadOrCreateKey() else null)
    }

    /** The app's AES-128 key: random on first use, then kept in KEY_STORAGE_NAME. */
    private fun loadOrCreateKey(): SecretKeySpec {
        val keys = context.getSharedPreferences(KEY_STORAGE_NAME, Context.MODE_PRIVATE)
        val stored = keys.getString(KEY, null)
        val key = if (stored == null) {
            ByteArray(16).also {
                SecureRandom().nextBytes(it)
                keys.edit().putString(KEY, Base64.encodeToString(it, Base64.NO_WRAP)).commit()
            }
        } else {
            Base64.decode(stored, Base64.NO_WRAP)
        }
        return SecretKeySpec(key, "AES")
    }

    companion object {
        /** The SharedPreferences file that holds Hawk's values (the app also reads it raw). */
        const val STORAGE_NAME = "HAWK"
        /** A separate file for the AES key, so that STORAGE_NAME holds only Hawk's values. */
        private const val KEY_STORAGE_NAME = "HAWK_KEY"
        private const val KEY = "key"

        @JvmStatic
        fun newSharedPrefStorage(context: Context): SharedPreferences =
                context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE)
    }
}

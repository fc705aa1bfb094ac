// Stands in for com.orhanobut:hawk 1.x (only 2.x, with another API, is served): a key-value store
// over SharedPreferences; values are kept as Gson JSON with their type, encrypted if so built.
package com.orhanobut.hawk

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Modifier
import java.lang.reflect.Type
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object Hawk {

    private const val TAG = "Hawk"
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private const val IV_LENGTH = 16
    /** Between the type and the JSON of a stored value: "java.util.ArrayList<java.lang.String>##[...]". */
    private const val SEPARATOR = "##"

    private val gson: Gson = GsonBuilder().enableComplexMapKeySerialization().create()

    @Volatile
    private var storage: SharedPreferences? = null
    /** null: values are stored as plain text. */
    @Volatile
    private var key: SecretKeySpec? = null

    @JvmStatic
    fun init(context: Context): HawkBuilder = HawkBuilder(context)

    @Synchronized
    internal fun build(storage: SharedPreferences, key: SecretKeySpec?) {
        this.key = key
        this.storage = storage
    }

    @JvmStatic
    fun isBuilt(): Boolean = storage != null

    private fun storage(): SharedPreferences = storage
            ?: throw IllegalStateException("Hawk is not built: call Hawk.init(context)...build() first")

    /** Stores the value under the key; a null value removes the key. */
    @JvmStatic
    fun <T> put(key: String?, value: T?): Boolean {
        if (value == null) return remove(key)
        val plain = typeOf(value) + SEPARATOR + gson.toJson(value)
        return storage().edit().putString(key, encrypt(plain)).commit()
    }

    /** The value stored under the key, of the type it was put with; null when there is none. */
    @JvmStatic
    fun <T> get(key: String?): T = read<T>(key, null)

    /** The value stored under the key, of the type it was put with; the default when there is none. */
    @JvmStatic
    fun <T> get(key: String?, defaultValue: T): T = read(key, defaultValue)

    /**
     * get(key) written with a null default. Kotlin picks this overload for a `null` argument, so
     * that T comes from the caller (e.g. `val d: Date? = Hawk.get(k, null)`) and not from the null.
     */
    @JvmStatic
    @JvmName("getOrNull")
    fun <T> get(key: String?, @Suppress("UNUSED_PARAMETER") defaultValue: Nothing?): T = read<T>(key, null)

    @Suppress("UNCHECKED_CAST")
    private fun <T> read(key: String?, defaultValue: T?): T {
        val stored = storage().getString(key, null) ?: return defaultValue as T
        return try {
            val plain = decrypt(stored)
            val separator = plain.indexOf(SEPARATOR)
            val value: Any? = gson.fromJson(plain.substring(separator + SEPARATOR.length),
                    typeFrom(plain.substring(0, separator)))
            (value ?: defaultValue) as T
        } catch (e: Exception) {
            Log.w(TAG, "cannot read $key", e)
            defaultValue as T
        }
    }

    @JvmStatic
    fun remove(key: String?): Boolean = storage().edit().remove(key).commit()

    @JvmStatic
    fun clear(): Boolean = storage().edit().clear().commit()

    // --- types: "class", "class<element>" or "class<key,value>" ---

    private fun typeOf(value: Any): String = when (value) {
        is Collection<*> -> classOf(value) + "<" + firstClass(value) + ">"
        is Map<*, *> -> classOf(value) + "<" + firstClass(value.keys) + "," + firstClass(value.values) + ">"
        else -> classOf(value)
    }

    /** The class of the value; for an enum constant with a body, its enum class. */
    private fun classOf(value: Any): String =
            if (value is Enum<*>) value.declaringClass.name else value.javaClass.name

    /** The class of the first non-null element, else Object. */
    private fun firstClass(elements: Collection<*>): String =
            elements.firstOrNull { it != null }?.let { classOf(it) } ?: Any::class.java.name

    private fun typeFrom(type: String): Type {
        val open = type.indexOf('<')
        if (open < 0) return load(type)
        val arguments = type.substring(open + 1, type.length - 1).split(",").map { load(it) }
        return TypeToken.getParameterized(container(load(type.substring(0, open)), arguments.size),
                *arguments.toTypedArray()).type
    }

    /**
     * The stored collection/map class when Gson can create it (public, with a public no-argument
     * constructor and the type parameters), else a mutable LinkedHashMap, LinkedHashSet or ArrayList.
     */
    private fun container(stored: Class<*>, typeParameters: Int): Class<*> {
        val creatable = Modifier.isPublic(stored.modifiers) && !Modifier.isAbstract(stored.modifiers)
                && stored.typeParameters.size == typeParameters
                && stored.constructors.any { it.parameterTypes.isEmpty() }
        return when {
            creatable -> stored
            Map::class.java.isAssignableFrom(stored) -> LinkedHashMap::class.java
            Set::class.java.isAssignableFrom(stored) -> LinkedHashSet::class.java
            else -> ArrayList::class.java
        }
    }

    private fun load(name: String): Class<*> = Class.forName(name, false, Hawk::class.java.classLoader)

    // --- encryption: Base64(iv + AES/CBC(plain)) with the key of the builder ---

    private fun encrypt(plain: String): String {
        val k = key ?: return plain
        val iv = ByteArray(IV_LENGTH).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, k, IvParameterSpec(iv))
        return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    private fun decrypt(stored: String): String {
        val k = key ?: return stored
        val bytes = Base64.decode(stored, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, k, IvParameterSpec(bytes, 0, IV_LENGTH))
        return String(cipher.doFinal(bytes, IV_LENGTH, bytes.size - IV_LENGTH), Charsets.UTF_8)
    }
}

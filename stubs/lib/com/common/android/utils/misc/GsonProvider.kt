// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// shared Gson instances.
package com.common.android.utils.misc

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonProvider {

    private val gson: Gson = Gson()
    private val gsonPrettyPrinting: Gson = GsonBuilder().setPrettyPrinting().create()

    @JvmStatic
    fun getGson(): Gson = gson

    @JvmStatic
    fun getGsonPrettyPrinting(): Gson = gsonPrettyPrinting
}

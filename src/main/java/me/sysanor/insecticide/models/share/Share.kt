/*
 * Nullable string record with version defaulting to "1"; Gson maps version to the JSON key "vers".
 */
package me.sysanor.insecticide.models.share

import com.google.gson.annotations.SerializedName
import org.parceler.Parcel

@Parcel(value = Parcel.Serialization.BEAN)
data class Share(
        var ocn: String? = null,
        var spam: String? = null,
        var cipher: String? = null,
        var pam: String? = null,
        @SerializedName("vers") var version: String? = "1"
)

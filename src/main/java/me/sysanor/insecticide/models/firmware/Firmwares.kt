/*
 * Maps a root ListBucketResult XML element to a listing whose repeated Contents elements become
 * Firmware entries; Firmwares$$Parcelable carries the same object through a Parcel.
 */
package me.sysanor.insecticide.models.firmware

import org.parceler.Parcel
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * With inline = true the Contents elements sit directly under the root with no wrapping element.
 * Prefix and Marker may be absent and then stay null, while the other elements are required.
 */
@Parcel(Parcel.Serialization.BEAN)
@Root(name = "ListBucketResult")
data class Firmwares(@field:Element(name = "Name")
                     @JvmField
                     var name: String? = null,

                     @field:Element(name = "MaxKeys")
                     @JvmField
                     var maxKeys: String? = null,

                     @field:Element(name = "IsTruncated")
                     @JvmField
                     var isTruncated: String? = null,

                     @field:ElementList(name = "Contents", entry = "Contents", inline = true)
                     @JvmField
                     var firmwares: List<Firmware>? = null,

                     @field:Element(name = "Prefix", required = false)
                     @JvmField
                     var prefix: String? = null,

                     @field:Element(name = "Marker", required = false)
                     @JvmField
                     var marker: String? = null)

package me.sysanor.insecticide.models.firmware

import org.parceler.Parcel
import org.simpleframework.xml.Element

/**
 * The XML mapping needs a no-argument constructor, which the null defaults provide. Size and
 * LastModified are kept as raw text and never parsed.
 */
@Parcel(Parcel.Serialization.BEAN)
data class Firmware(@field:Element(name = "ETag")
                    @JvmField
                    var eTag: String? = null,

                    @field:Element(name = "Key")
                    @JvmField
                    var fileName: String? = null,

                    @field:Element(name = "StorageClass")
                    @JvmField
                    var storageClass: String? = null,

                    @field:Element(name = "LastModified")
                    @JvmField
                    var lastModified: String? = null,

                    @field:Element(name = "Size")
                    @JvmField
                    var size: String? = null)

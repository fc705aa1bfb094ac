/*
 * Holds a group name and a timestamp that defaults to Dispenser.GetUTCDateTimeAsString at
 * creation. setGnBase64Encoded stores the name Base64-encoded and returns this.
 */
package me.sysanor.insecticide.dispenser

import com.common.android.utils.extensions.StringExtensions

import java.util.Date

import org.parceler.Parcel

@Parcel
data class GroupName constructor(

        var gn: String? = null,
        var gnts: String? = Dispenser.GetUTCDateTimeAsString(Date())
) {

    fun setGnBase64Encoded(groupName: String): GroupName {
        gn = StringExtensions.encodeBase64(groupName)
        return this
    }
}

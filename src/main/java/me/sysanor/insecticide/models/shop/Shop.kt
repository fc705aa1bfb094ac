package me.sysanor.insecticide.models.shop

import android.support.annotation.DrawableRes

/**
 * A shop in the shop list: url is the page it opens, logo an image URL. A local shop shows
 * logoLocalResId instead. isSelected marks the user's chosen shop.
 */
data class Shop(
        var name: String? = null,
        var url: String? = null,
        var logo: String? = null,
        @DrawableRes var logoLocalResId: Int? = null,
        var isLocalShop: Boolean = false
) {
    var isSelected: Boolean = false
}

package me.sysanor.insecticide.models.shop

import android.support.annotation.StringRes
import com.solnelix.homemat.R
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.misc.asString

/**
 * The kinds of product the shops are searched for. ean is the product's EAN from the country
 * configuration ("" when missing); labelTitle heads the kind's section in the shop list.
 */
enum class ShopType(private val eanField: CountryConfiguration.Field, @StringRes private val label: Int) {
    BOTTLE_SHOP(CountryConfiguration.Field.ONLINE_BOTTLE_SHOPS_EAN, R.string.shop_type_bottle),
    DIFFUSER_SHOP(CountryConfiguration.Field.ONLINE_DIFFUSER_SHOPS_EAN, R.string.shop_type_diffuser);

    val ean: String
        get() = CountryConfiguration.get(eanField)?.stringValue ?: ""

    val labelTitle: String
        get() = label.asString()
}

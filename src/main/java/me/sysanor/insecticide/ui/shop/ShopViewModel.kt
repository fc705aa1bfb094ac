/*
 * Wraps a Shop with list display state; data-class equality uses only model, since the other
 * properties sit in the body.
 */
package me.sysanor.insecticide.ui.shop

import kotlin.properties.Delegates
import me.sysanor.insecticide.models.shop.Shop
import me.sysanor.insecticide.models.shop.ShopType
import net.vallavan.android.recyclerviewpresenter.OnItemClickListener

data class ShopViewModel(
    var model: Shop
) {


    var onItemClickListener: OnItemClickListener<Shop>? = null
    var shopType: ShopType? = null
    var isLast: Boolean = false
    /**
     * Reading presenter before it is assigned throws IllegalStateException.
     */
    var presenter by Delegates.notNull<Class<*>>()

}

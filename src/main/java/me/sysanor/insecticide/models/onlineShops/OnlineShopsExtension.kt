/*
 * Holds one shared constant naming the preferred shop as a string.
 */
package me.sysanor.insecticide.models.onlineShops

object OnlineShopsExtension {
    const val PREFERRED_SHOP_NAME = "Amazon.es"
}

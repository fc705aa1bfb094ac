/*
 * Lets a page supply the background gradient drawn behind it.
 */
package me.sysanor.insecticide.ui.dispenser

import me.sysanor.insecticide.misc.BackgroundGradientProperty

interface BackgroundGradientPropertyProvider {
    var background: BackgroundGradientProperty
}

/*
 * Holds a linking path and subscribe key, each fixed at initialization by whether
 * Extensions.isForInternalUse() returns true.
 */
package me.sysanor.insecticide.ui.googleHome

import me.sysanor.insecticide.misc.Extensions

object GoogleHomeHelper
{
    var LINKING_PATH = if (Extensions.isForInternalUse()) "intents" else "fulfilment-and-linking"
    var LINKING_SUBKEY = if (Extensions.isForInternalUse()) "YOUR_INTERNAL_SUBSCRIBE_KEY" else "YOUR_SUBSCRIBE_KEY"

}

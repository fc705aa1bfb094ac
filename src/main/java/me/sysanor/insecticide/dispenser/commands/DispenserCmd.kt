/*
 * Base for dispenser commands: every subclass is turned into JSON with the shared Gson instances
 * from GsonProvider.
 */
package me.sysanor.insecticide.dispenser.commands

import com.common.android.utils.misc.GsonProvider

abstract class DispenserCmd {

    /**
     * Serializes the runtime subclass instance, not just this base type; open so a command can
     * supply its own JSON.
     */
    open fun toJson(): String = GsonProvider.getGson().toJson(this)

    fun toJsonPrettyPrinting(): String = GsonProvider.getGsonPrettyPrinting().toJson(this)

}

package me.sysanor.insecticide.dispenser.commands

import com.common.android.utils.misc.GsonProvider
import com.google.gson.JsonObject
import me.sysanor.insecticide.firmwareConfig.FWVersion
import me.sysanor.insecticide.models.Schedules

/**
 * Sends the smart schedules under the firmware's key, e.g. {"sprgrm":{"entries":[...],"ts":"..."}}
 * ("ssched" on old firmware). A null firmware counts as new.
 */
data class SmartScheduleCmd(val fw: FWVersion?, val schedules: Schedules) : DispenserCmd() {

    override fun toJson(): String {
        val gson = GsonProvider.getGson()
        val json = JsonObject()
        json.add((fw ?: FWVersion.NEW).SMART_SCHEDULES_SERIALIZE, gson.toJsonTree(schedules))
        return gson.toJson(json)
    }
}

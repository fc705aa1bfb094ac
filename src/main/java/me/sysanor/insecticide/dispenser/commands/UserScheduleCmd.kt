package me.sysanor.insecticide.dispenser.commands

import com.common.android.utils.misc.GsonProvider
import com.google.gson.JsonObject
import me.sysanor.insecticide.firmwareConfig.FWVersion
import me.sysanor.insecticide.models.Schedule

/**
 * Sends the user schedules as a list under the firmware's key, e.g. {"uprgrm":[...]} ("usched" on
 * old firmware). A null firmware counts as new.
 */
data class UserScheduleCmd(val fw: FWVersion?, val schedules: List<Schedule>) : DispenserCmd() {

    override fun toJson(): String {
        val gson = GsonProvider.getGson()
        val json = JsonObject()
        json.add((fw ?: FWVersion.NEW).USER_SCHEDULES_SERIALIZE, gson.toJsonTree(schedules))
        return gson.toJson(json)
    }
}

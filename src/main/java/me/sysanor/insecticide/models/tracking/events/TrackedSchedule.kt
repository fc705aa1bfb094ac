/*
 * Flattens a Schedule into five nullable strings for tracking, with fromSchedule doing the
 * conversion and the default nulls letting it be built empty and filled later.
 */
package me.sysanor.insecticide.models.tracking.events

import me.sysanor.insecticide.models.Schedule
import org.parceler.Parcel

@Parcel(value = Parcel.Serialization.BEAN)
data class TrackedSchedule(var set: String? = null, var htr: String? = null, var wdp: String? = null, var sts: String? = null, var ets: String? = null) {

    companion object {
        @JvmStatic
        fun fromSchedule(schedule: Schedule): TrackedSchedule {
            // htr becomes "high" only when it is exactly "temp3"; any other value, null included,
            // gives "low". The start and end times are kept as text from asHH_mm.
            return TrackedSchedule(
                    set = if (schedule.isSmart) "smart" else "user",
                    htr = if (schedule.htr == "temp3") "high" else "low",
                    wdp = schedule.wdp,
                    sts = schedule.startDate.asHH_mm(),
                    ets = schedule.getEndDate().asHH_mm())
        }
    }
}

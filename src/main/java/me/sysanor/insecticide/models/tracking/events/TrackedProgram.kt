/*
 * Builds the tracking form of a Schedule, choosing which fields to fill by whether the schedule is
 * smart.
 */
package me.sysanor.insecticide.models.tracking.events

import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.Schedule
import me.sysanor.insecticide.models.quiz.QuizMode
import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class TrackedProgram(var set: String? = null,
                          var htp: String? = null,
                          var htup:String? = null,
                          var wdp: String? = null) {

    companion object {
        @JvmStatic
        fun fromSchedule(schedule: Schedule): TrackedProgram {
            log(schedule, "aaaaaa [fromSchedule] schedule.htp: ${schedule.htp}, QuizMode: ${if (schedule.isSmart) QuizMode.fromString(schedule.htp)?.quizName else "null"}")

            // A smart schedule gives set "sprgrm", htp as the QuizMode name for schedule.htp (null
            // if fromString returns null) and htup null. Otherwise set is "uprgrm", htup takes
            // schedule.htp unchanged and htp is null.
            return TrackedProgram(
                    set = if (schedule.isSmart) "sprgrm" else "uprgrm",
                    htp = if (schedule.isSmart) QuizMode.fromString(schedule.htp)?.quizName else null,
                    htup = if (!schedule.isSmart) schedule.htp else null,
                    wdp = schedule.wdp
            )
        }
    }
}

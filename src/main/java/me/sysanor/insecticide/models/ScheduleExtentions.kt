/*
 * Companion helpers that prepare Schedule objects and derive display labels from them. A smart
 * schedule is recognised by isSmart, and whether it still needs setup depends on its htp parsing
 * to QuizMode.NONE. That same test drives the duration label and needSmartSchedule. Labels come
 * either from string resources through KViewExtensions or from CountryConfiguration fields.
 */
package me.sysanor.insecticide.models

import com.solnelix.homemat.R

import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.firmwareConfig.FWVersion
import me.sysanor.insecticide.misc.KViewExtensions
import me.sysanor.insecticide.models.quiz.QuizMode

class ScheduleExtentions {

    companion object {
        /**
         * Fills an empty heater pattern with the default pattern and disables the schedule.
         */
        fun completeSmartScheduleSetup(schedule: Schedule?, firmwareVersion: FWVersion?): Schedule? {
            KViewExtensions.log(this, "[completeSmartScheduleSetup] schedule: $schedule, firmwareVersion: $firmwareVersion")

            // isNullOrEmpty on the null-safe chain is also true when schedule itself is null. The
            // two assignments below use ?. and do nothing in that case. A non-empty htp is left
            // untouched and the schedule stays enabled as it was.
            if (schedule?.htp.isNullOrEmpty()) {
                schedule?.htp = "oooooooooooooooooooooooooooooooooooooooooooooooo"
                schedule?.enable(false)
            }

            return schedule
        }

        fun setupSmartScheduleStartTime(schedule: Schedule?, firmwareVersion: FWVersion?) {
            KViewExtensions.log(this, "[setupSmartScheduleStartTime] schedule: $schedule, firmwareVersion: $firmwareVersion")
        }

        /**
         * Keeps only the user schedules, which are the ones checked for overlaps.
         */
        fun filterListForOverlapCheck(schedules: List<Schedule>?): List<Schedule>? {
            return schedules?.filter { it.isUser }
        }

        fun getSmartScheduleDurationValue(schedule: Schedule): String {
            KViewExtensions.log(this, "[getSmartScheduleDurationValue] schedule: $schedule")
            return if (schedule.isSmart) {
                // A smart schedule whose htp maps to QuizMode.NONE shows that mode's name. Any
                // other pattern shows the generic smart program title.
                if (QuizMode.fromString(schedule.htp) == QuizMode.NONE) QuizMode.NONE.quizName else KViewExtensions.asString(R.string.smart_program_title)
            } else {
                "${schedule.startDate.asHH_mm()} - ${schedule.getEndDate().asHH_mm()}"
            }
        }

        fun getModeLabel(schedule: Schedule): String {
            return when {
                schedule.isSmart -> ""
                // A missing country configuration value falls back to an empty label rather than
                // null.
                schedule.isLowHeaterMode() -> CountryConfiguration.get(CountryConfiguration.Field.LOW_MODE_NAME)?.stringValue ?: ""
                else -> CountryConfiguration.get(CountryConfiguration.Field.HIGH_MODE_NAME)?.stringValue ?: ""
            }
        }

        fun getSmartWeekDaysLabel(schedule: Schedule): Int {
            return when {
                schedule.isSmart -> R.string.empty
                else -> R.string.whole_week
            }
        }

        fun needSmartSchedule(schedule: Schedule?): Boolean {
            return  schedule != null
                && schedule.isSmart
                && QuizMode.fromString(schedule.htp) == QuizMode.NONE
        }
    }
}

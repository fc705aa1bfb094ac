/*
 * Lists the schedule modes the quiz can produce. Each mode pairs the pattern string that
 * Quiz.asSchedule copies into Schedule.htp with a display name.
 */
package me.sysanor.insecticide.models.quiz

import com.solnelix.homemat.R

import me.sysanor.insecticide.misc.asString

enum class QuizMode constructor(val value: String, val quizName: String)
{
    A("llllllllllllllllllllhhhhoohhoohhhhoohhoollllllll", "A"),
    B("oooooooooooooooooooohhhhoohhoohhhhoohhoolllloooo", "B"),
    C("oohhhhoohhoollllllllllllllllllllllllllllhhhhoohh", "C"),
    D("llllllllllllllllllllllllllllllllllllllllllllllll", "D"),
    E("oooooooooooooooooooolllllllllllllllllllllllloooo", "E"),
    F("lloolllloolllloooooooooooooooooooooooooollllooll", "F"),
    G("hhhhhhhhhhhhhhhhoooooooooooooooooooooooohhhhhhhh", "G"),
    H("lllllllllllllllloooooooooooooooooooooooollllllll", "H"),
    I("oooooooooooooooooooohhhhoohhoohhhhoohhoooooooooo", "I"),
    NONE("oooooooooooooooooooooooooooooooooooooooooooooooo", asString(R.string.no_schedule));

    companion object {
        /**
         * Finds a mode by its pattern, ignoring case, and returns the first match. Unlike valueOf,
         * null, empty or unknown input returns NONE instead of throwing.
         */
        fun fromString(key: String?): QuizMode {
            if (key == null || key.isEmpty()) {
                return NONE
            }

            for (mode in values()) {
                if (mode.value.equals(key, ignoreCase = true)) {
                    return mode
                }
            }

            return NONE
        }
    }

}

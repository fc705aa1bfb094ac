/*
 * Holds an ordered list of quiz questions and turns the chosen answers into a Schedule. load
 * builds the fixed question set, and each Answer carries a checkValue. Once every question has a
 * selection, those values are joined in question order into one key. asSchedule looks that key up
 * in a JSON table from the assets and copies the matching QuizMode into a smart schedule.
 */
package me.sysanor.insecticide.models.quiz

import android.content.Context

import br.com.zbra.androidlinq.Linq
import br.com.zbra.androidlinq.delegate.Predicate

import com.solnelix.homemat.R

import me.sysanor.insecticide.firmwareConfig.FWVersion
import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.Schedule
import me.sysanor.insecticide.models.WeekDay
import me.sysanor.insecticide.storage.LocalUser

import org.json.JSONException
import org.json.JSONObject
import org.parceler.Parcel
import org.parceler.Transient

@Parcel class Quiz {

    companion object {
        @Transient
        private val TAG = Quiz::class.java.simpleName

        /**
         * Builds four questions in display order. Choosing the first answer everywhere gives the
         * key "1yes"+"2yes"+"3yes4no"+"5yes" = "1yes2yes3yes4no5yes". The context parameter is not
         * used.
         */
        fun load(context: Context): Quiz {

            val quiz = Quiz()
            val q1 = Question()
            q1.questionResId = R.string.smart_assistant_new_question_1_we

            val q1a1 = Answer()
            q1a1.answerResId = R.string.smart_assistant_new_question_1_answer_1
            q1a1.checkValue = "1yes"
            q1.putAnswer(q1a1)

            val q1a2 = Answer()
            q1a2.answerResId = R.string.smart_assistant_new_question_1_answer_2
            q1a2.checkValue = "1no"
            q1.putAnswer(q1a2)
            q1.imageResId = "quiz_room"
            quiz.add(q1)

            val q2 = Question()
            q2.questionResId = R.string.smart_assistant_new_question_2_we

            val q2a1 = Answer()
            q2a1.answerResId = R.string.smart_assistant_new_question_2_answer_1
            q2a1.checkValue = "2yes"
            q2.putAnswer(q2a1)

            val q2a2 = Answer()
            q2a2.answerResId = R.string.smart_assistant_new_question_2_answer_2
            q2a2.checkValue = "2no"
            q2.putAnswer(q2a2)
            q2.imageResId = "quiz_flies"
            quiz.add(q2)

            val q3 = Question()
            q3.questionResId = R.string.smart_assistant_new_question_3_we

            val q3a1 = Answer()
            q3a1.answerResId = R.string.smart_assistant_new_question_3_answer_1
            q3a1.checkValue = "3yes4no"
            q3.putAnswer(q3a1)

            val q3a2 = Answer()
            q3a2.answerResId = R.string.smart_assistant_new_question_3_answer_2
            q3a2.checkValue = "3no4yes"
            q3.putAnswer(q3a2)

            val q3a3 = Answer()
            q3a3.answerResId = R.string.smart_assistant_new_question_3_answer_3
            q3a3.checkValue = "3yes4yes"
            q3.putAnswer(q3a3)

            val q3a4 = Answer()
            q3a4.answerResId = R.string.smart_assistant_new_question_3_answer_4
            q3a4.checkValue = "3no4no"
            q3.putAnswer(q3a4)
            q3.imageResId = "quiz_time"
            quiz.add(q3)

            val q5 = Question()
            q5.questionResId = R.string.smart_assistant_new_question_4_we
            val q5a1 = Answer()
            q5a1.answerResId = R.string.smart_assistant_new_question_4_answer_1
            q5a1.checkValue = "5yes"
            q5.putAnswer(q5a1)
            val q5a2 = Answer()
            q5a2.answerResId = R.string.smart_assistant_new_question_4_answer_2
            q5a2.checkValue = "5no"
            q5.putAnswer(q5a2)
            q5.imageResId = "quiz_windows"
            quiz.add(q5)

            return quiz
        }
    }


    /**
     * Quiz$$Parcelable reads and writes this field by name through reflection. Its order fixes the
     * order of the result key.
     */
    var questions: MutableList<Question> = ArrayList()


    fun add(q: Question) {
        questions.add(q)
    }

    /**
     * The !! throws NullPointerException if any question has no selection, so callers need
     * allQuestionsAnswered to be true first. An empty list yields an empty string.
     */
    private fun getQuizResult(): String {
        log("[getQuizResult]")
        val quizResult = StringBuilder()
        for (q in questions) {
            quizResult.append(q.selected!!.checkValue)
        }

        log("[getQuizResult] quizResult: $quizResult")
        return quizResult.toString()
    }

    fun asSchedule(fwVersion: FWVersion): Schedule {
        log("[asSchedule]")
        val jsonFileName = "quiz2.1.json"

        // The !! throws if the asset is not loaded. Only the JSONException handler below falls
        // back to a default schedule.
        val quizResults = Extensions.loadFromAssets(jsonFileName)!!
        log("[asSchedule] quizResults: $quizResults")


        val accuweatherOn = LocalUser.forecastEnabled()
        log("[asSchedule] accuweatherOn: $accuweatherOn")

        // Stays 3 when the forecast is off, the preview is empty or reading it throws; only the
        // first preview entry counts. A category of 3 or more picks "acc-high", and 2 picks
        // "acc-low".
        var categoryValue = 3
        if (accuweatherOn) {
            try {
                val weatherData = LocalUser.mosquitoPreview()
                if (weatherData != null && !weatherData.isEmpty()) {
                     categoryValue = weatherData[0].categoryValue
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        log("[asSchedule] categoryValue: " + categoryValue)

        try {
            val quizResultsJson = JSONObject(quizResults)
            val quizResultsArray = quizResultsJson.getJSONArray(if (categoryValue >= 3) "acc-high" else "acc-low")

            log("[asSchedule] quizResultsArray size: " + quizResultsArray.length())

            val quizResult = getQuizResult()

            var quizMode: QuizMode = QuizMode.NONE
            // Each entry holds a "values" array of keys and a "mode" name. break leaves only the
            // inner loop, so the last entry listing the key wins, and no match keeps NONE. The
            // upper-cased mode must name a QuizMode constant, or valueOf throws
            // IllegalArgumentException.
            for (i in 0 until quizResultsArray.length()) {
                val quizResultObject = quizResultsArray.getJSONObject(i)

                val possibleResults = quizResultObject.getJSONArray("values")
                for (j in 0 until possibleResults.length()) {
                    if (possibleResults.getString(j) == quizResult) {
                        log("[asSchedule] quizResultObject.getString(mode): ${quizResultObject.getString("mode")}")
                        quizMode = QuizMode.valueOf(quizResultObject.getString("mode").toUpperCase())
                        log("[asSchedule] quizMode: " + quizMode + ", value: " + quizMode.value)
                        break
                    }
                }
            }

            val schedule = Schedule()
            // NONE disables the schedule but still stores its value in htp. Any other mode enables
            // it for every weekday.
            schedule.en =  if (quizMode.equals(QuizMode.NONE)) Schedule.ScheduleStatus.SCHEDULE_DISABLED.value else Schedule.ScheduleStatus.SCHEDULE_ENABLED.value
            schedule.setWdp(WeekDay.getALL())
            schedule.set = Schedule.ScheduleType.SMART_SCHEDULE.value
            schedule.htp = quizMode.value

            return schedule

        } catch (e: JSONException) {
            e.printStackTrace()
            return Schedule.defaultSchedule(fwVersion)
        }


    }

    fun allQuestionsAnswered(): Boolean {
        // True when no question lacks a selected answer, including for an empty list.
        return !Linq.stream<Question>(questions).where(Predicate<Question> { it.selected == null }).any()
    }

    fun selectAnswers(s: Schedule, f: FWVersion) {

    }

    /**
     * For each question, gives the index of the last answer whose own selected flag is set, or -1
     * if none is set. For example, flags [false, true, false] give 1.
     */
    fun asList(): List<Int> {
        val wiz = ArrayList<Int>()
        for (q in questions) {
            var checkedIndex = -1
            for (a in q.answers.indices) {
                if (q.answers[a].selected) {
                    checkedIndex = a
                }
            }
            wiz.add(checkedIndex)
        }
        return wiz
    }

    /**
     * Only the question lists are compared, and hashCode uses the same list, so the two stay
     * consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val quiz = other as Quiz?
        return questions == quiz!!.questions
    }

    override fun hashCode(): Int {
        return questions.hashCode()
    }

    override fun toString(): String {
        return "Quiz{" +
                "questions=" + questions +
                '}'
    }
}

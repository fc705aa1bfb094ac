package me.sysanor.insecticide.storage

import android.content.Context

import com.orhanobut.hawk.Hawk

import java.io.IOException

import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.quiz.Quiz

class LocalUserExtentions {
    companion object{
        /**
         * Part of the key a quiz is stored under; changing it makes
         * previously stored quizzes be ignored.
         */
        val QUIZ_VERSION: String = "-2.0.28-"

        /**
         * Loads the quiz stored for the given device and firmware if there is one,
         * otherwise loads the bundled quiz.
         */
        fun loadQuiz(uuid: String?, context: Context): Quiz {
            log("[loadQuiz] uuid:  " + uuid)
            var quiz: Quiz? = null
            // A null uuid skips the stored lookup and goes straight to the bundled quiz.
            if (uuid != null) {
                // The key includes QUIZ_VERSION and firmware, so a change to either misses and
                // falls back to the bundled quiz.
                quiz = Hawk.get(LocalUser.quizKey(uuid))
                log("[loadQuiz] quiz: $quiz")
                if (quiz != null) {
                    return quiz
                }
            }
            try {

                quiz = Quiz.load(context)
                log("[loadQuiz] quiz from json: $quiz")
            } catch (e: IOException) {
                e.printStackTrace()
            }

            if (quiz == null) {
                // Reached only when Quiz.load threw IOException, so callers get an exception
                // rather than null.
                throw NullPointerException()
            } else {
                return quiz
            }
        }
    }


}

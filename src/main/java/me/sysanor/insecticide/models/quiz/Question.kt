/*
 * Models a quiz question that holds its answers and the chosen one. It keeps each Answer's
 * selected flag in step with the chosen answer, whether that answer is picked by index or by
 * resource id.
 */
package me.sysanor.insecticide.models.quiz

import br.com.zbra.androidlinq.Linq
import br.com.zbra.androidlinq.delegate.Predicate
import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.misc.log
import org.parceler.Parcel

@Parcel
data class Question(
        var questionResId: Int = 0,
        var answers: MutableList<Answer> = mutableListOf(),
        var selected: Answer? = null,
        var imageResId: String = ""
) {

    fun putAnswer(answer: Answer): Question {

        // contains uses data-class equality, so an answer equal in all fields to one already
        // present is skipped.
        if (!answers.contains(answer))
            this.answers.add(answer)

        return this
    }

    val image: Int
        get() = Extensions.getResourceIdByName(imageResId, "drawable")

    fun selectIndex(index: Int) {

        log("[select] index: $index")
        log("[select] answers.get(index): ${answers[index]}")

        selected = answers[index]

        if (selected != null) {
            answers.indices.forEach { answers[it].selected = (it == index) }
        }
    }

    fun select(localisationKey: Int?) {

        if (localisationKey == null) return

        // Matching is by answerResId, so every answer that shares the chosen id is flagged
        // selected, not only the first match.
        selected = Linq.stream(answers).firstOrNull(Predicate<Answer> { it.answerResId == localisationKey })

        if (selected != null) {
            answers.indices.forEach { i -> answers[i].selected = (answers[i].answerResId == selected!!.answerResId) }
        }

    }

}

/*
 * Converts a Quiz to an Android Parcel and back for the Parceler library. writeToParcel and
 * CREATOR each start a fresh IdentityCollection and pass it to the static write and read. Those
 * pass the same collection down into Question$$Parcelable, so an object reached twice is stored
 * once and is later referred to by its key. read must take values in exactly the order write puts
 * them: identity key, then question count, then each question.
 */
package me.sysanor.insecticide.models.quiz

import android.os.Parcel
import android.os.Parcelable

import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `Quiz$$Parcelable`(private var quiz: Quiz) : Parcelable, ParcelWrapper<Quiz> {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(quiz, parcel, flags, IdentityCollection())
    }

    override fun getParcel(): Quiz {
        return quiz
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`Quiz$$Parcelable`> = object : Parcelable.Creator<`Quiz$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `Quiz$$Parcelable` {
                return `Quiz$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`Quiz$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun write(quiz: Quiz, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            // getKey gives -1 for an object not yet written. Any other value means this Quiz is
            // already in the parcel, so only its key is written.
            val quizIdentity = identityMap.getKey(quiz)
            if (quizIdentity != -1) {
                parcel.writeInt(quizIdentity)
            } else {
                parcel.writeInt(identityMap.put(quiz))
                // The list is fetched by field name through reflection, so renaming Quiz.questions
                // breaks this. A null list is written as count -1.
                if (InjectionUtil.getField(List::class.java, Quiz::class.java, quiz, "questions") == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(InjectionUtil.getField(List::class.java, Quiz::class.java, quiz, "questions").size)
                    for (questionsElement in InjectionUtil.getField(List::class.java, Quiz::class.java, quiz, "questions")) {
                        `Question$$Parcelable`.write(questionsElement as Question, parcel, flags, identityMap)
                    }
                }
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): Quiz {
            val id = parcel.readInt()
            val entity: Quiz
            if (identityMap.containsKey(id)) {
                // A reserved key means this Quiz is still being built further up the stack, so
                // there is no finished instance to return.
                if (identityMap.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                entity = identityMap.get(id) as Quiz
            } else {
                // The empty Quiz is stored under a reserved key before its questions are read, so
                // a question that refers back to it finds it instead of recursing.
                val key = identityMap.reserve()
                entity = Quiz()
                identityMap.put(key, entity)
                var questions: MutableCollection<Question>?
                val questionCount = parcel.readInt()
                // A negative count (the -1 from write) restores a null list; a count of 4 reads
                // exactly four Question records.
                if (questionCount < 0) {
                    questions = null
                } else {
                    questions = ArrayList(questionCount)
                    for (i in 0..questionCount - 1) {
                        val question: Question
                        question = `Question$$Parcelable`.read(parcel, identityMap)!!
                        questions.add(question)
                    }
                }
                InjectionUtil.setField(Quiz::class.java, entity, "questions", questions)
                // Registers the entity under the key from the stream, so later references to that
                // id return this same instance.
                identityMap.put(id, entity)
            }
            return entity
        }


    }
}

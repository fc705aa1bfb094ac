/*
 * Serializes a Question and its nested Answers for Android parcels, reading and writing fields by
 * name through InjectionUtil. One IdentityCollection is threaded through the Question call and
 * every Answer call. The selected answer, usually also an element of the answers list, is
 * therefore written in full once, then only as its identity, and it reads back as the same object.
 * The layout is identity, imageResId, the answer count with each answer, questionResId, then the
 * selected answer, and read consumes these in the same order.
 */
package me.sysanor.insecticide.models.quiz

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.InjectionUtil
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

open class `Question$$Parcelable`(private var question: Question?) : Parcelable, ParcelWrapper<Question> {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        `Question$$Parcelable`.write(question, parcel, flags, IdentityCollection())
    }

    override fun getParcel(): Question? {
        return question
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<`Question$$Parcelable`> = object : Parcelable.Creator<`Question$$Parcelable`> {
            override fun newArray(size: Int): Array<`Question$$Parcelable`?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): `Question$$Parcelable` {
                return `Question$$Parcelable`(`Question$$Parcelable`.read(parcel, IdentityCollection()))
            }
        }

        @JvmStatic
        fun write(entity: Question?, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            // A Question already in the collection is written only as its identity.
            var identity = identityMap.getKey(entity)
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                identity = identityMap.put(entity)
                parcel.writeInt(identity)
                parcel.writeString(InjectionUtil.getField<String>(String::class.java, Question::class.java, entity, "imageResId"))
                @Suppress("UNCHECKED_CAST")
                val answers = InjectionUtil.getField<List<*>>(List::class.java, Question::class.java, entity, "answers") as List<Answer>?
                // a size of -1 marks a null list
                if (answers == null) {
                    parcel.writeInt(-1)
                } else {
                    // For example, two answers write 2, followed by two Answer records, each with
                    // its own identity prefix.
                    parcel.writeInt(answers.size)
                    for (item_answers in answers) {
                        `Answer$$Parcelable`.write(item_answers, parcel, flags, identityMap)
                    }
                }
                parcel.writeInt(InjectionUtil.getField<Int>(Int::class.java, Question::class.java, entity, "questionResId") as Int)
                // When selected is the same instance as a list item, getKey finds it and only its
                // identity is written here.
                `Answer$$Parcelable`.write(InjectionUtil.getField<Answer>(Answer::class.java, Question::class.java, entity, "selected") as Answer?, parcel, flags, identityMap)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): Question? {
            val identity = parcel.readInt()
            var entity: Question?
            if (identityMap.containsKey(identity)) {
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization " + "cannot continue.  This error is most likely due to using @ParcelConstructor or " + "@ParcelFactory.")
                }
                entity = identityMap.get(identity) as Question?
            } else {
                // The reservation is stored before the nested answers are read, so a nested
                // reference back to this Question reaches the reserved check.
                val reservation = identityMap.reserve()
                entity = Question()
                identityMap.put(reservation, entity)
                InjectionUtil.setField(Question::class.java, entity, "imageResId", parcel.readString())
                var size = parcel.readInt()
                var answers: ArrayList<Answer?>?
                if (size < 0) {
                    answers = null
                } else {
                    answers = ArrayList<Answer?>(size)
                    for (i in 0..size - 1) {
                        answers.add(`Answer$$Parcelable`.read(parcel, identityMap))
                    }
                }
                InjectionUtil.setField(Question::class.java, entity, "answers", answers)
                InjectionUtil.setField(Question::class.java, entity, "questionResId", parcel.readInt())
                // If the selected identity was already read in the list, read returns that cached
                // Answer, so the selection and the list element stay one object.
                InjectionUtil.setField(Question::class.java, entity, "selected", `Answer$$Parcelable`.read(parcel, identityMap))
                identityMap.put(identity, entity)
            }
            return entity
        }
    }
}

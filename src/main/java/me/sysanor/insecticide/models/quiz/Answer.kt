/*
 * Holds one quiz answer's resource id, check value and whether it is selected.
 */
package me.sysanor.insecticide.models.quiz

import org.parceler.Parcel

@Parcel
data class Answer (
        var selected: Boolean = false,
        var answerResId: Int = 0,
        var checkValue: String? = null
)

// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// small math helpers.
package com.common.android.utils.extensions

import com.common.android.utils.ContextHelper
import java.util.Random

object MathExtensions {

    internal val random = Random()

    /** [value] limited to [min]..[max]. */
    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = Math.max(min, Math.min(max, value))

    /** A uniformly distributed float in [min, max). */
    @JvmStatic
    fun randomRange(min: Float, max: Float): Float = min + random.nextFloat() * (max - min)

    /** Density-independent pixels to pixels of the global context's display. */
    @JvmStatic
    fun dpToPx(dp: Int): Int = Math.round(dp * ContextHelper.getContext()!!.resources.displayMetrics.density)
}

fun Int.clamp(min: Int, max: Int): Int = MathExtensions.clamp(this, min, max)

@JvmName("clampValue")
fun clamp(value: Int, min: Int, max: Int): Int = MathExtensions.clamp(value, min, max)

fun randomRange(min: Float, max: Float): Float = MathExtensions.randomRange(min, max)

// DispenserFragment imports `random` from here and from me.sysanor.insecticide.misc; these take the
// wider types Collection/Number, so that a narrower misc declaration wins where both exist.

/** A random element of the collection. */
fun <T> Collection<T>.random(): T = elementAt(MathExtensions.random.nextInt(size))

/** A random float in [min, max). */
fun random(min: Number, max: Number): Float = MathExtensions.randomRange(min.toFloat(), max.toFloat())

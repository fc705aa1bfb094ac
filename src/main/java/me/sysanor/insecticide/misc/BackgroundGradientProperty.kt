/*
 * Holds two color resource ids and one drawable resource id for a background gradient, with a
 * fixed set of presets in the companion. Each setter stores its id and returns the same instance,
 * so each preset is built by chaining setters on one new object. The color getters pass the stored
 * ids to ResourceExtensions.color on every call, and toString prints those resolved colors rather
 * than the ids.
 */
package me.sysanor.insecticide.misc

import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes

import com.common.android.utils.extensions.ResourceExtensions
import com.solnelix.homemat.R

class BackgroundGradientProperty {
    /**
     * Ids stay 0 until a setter runs, and the getters pass whatever is stored to
     * ResourceExtensions.color without checking it.
     */
    @ColorRes
    var topGradient: Int = 0
    @ColorRes
    var bottomGradient: Int = 0
    @DrawableRes
    var backgroundDrawable: Int = 0

    fun setTopGradient(@ColorRes topGradient: Int): BackgroundGradientProperty {
        this.topGradient = topGradient
        return this
    }

    fun setBottomGradient(@ColorRes bottomGradient: Int): BackgroundGradientProperty {
        this.bottomGradient = bottomGradient
        return this
    }

    fun setBackgroundDrawable(@DrawableRes backgroundDrawable: Int): BackgroundGradientProperty {
        this.backgroundDrawable = backgroundDrawable
        return this
    }


    // Helper getters
    @ColorInt
    fun getTopGradientColor(): Int {
        return ResourceExtensions.color(topGradient)
    }


    @ColorInt
    fun getBottomGradientColor(): Int {
        return ResourceExtensions.color(bottomGradient)
    }


    /**
     * Prints resolved color values, not the stored ids, and leaves out backgroundDrawable.
     */
    override fun toString(): String {
        return "BackgroundGradientProperty{" +
                "topGradient=" + getTopGradientColor() +
                ", bottomGradient=" + getBottomGradientColor() +
                '}'
    }

    companion object {

        /**
         * Each preset is one shared instance, and the setters change it in place and return it, so
         * calling a setter on a preset changes it for every caller.
         */
        @JvmField
        val SAVE = BackgroundGradientProperty()
                .setTopGradient(R.color.bg_save_top_gradient)
                .setBottomGradient(R.color.bg_save_bottom_gradient)
                .setBackgroundDrawable(R.drawable.bg_save_gradient)
        @JvmField
        val NORMAL = BackgroundGradientProperty()
                .setTopGradient(R.color.bg_normal_top_gradient)
                .setBottomGradient(R.color.bg_normal_bottom_gradient)
                .setBackgroundDrawable(R.drawable.bg_normal_gradient)
        @JvmField
        val OFF = BackgroundGradientProperty()
                .setTopGradient(R.color.bg_off_top_gradient)
                .setBottomGradient(R.color.bg_off_bottom_gradient)
                .setBackgroundDrawable(R.drawable.bg_off_gradient)
        @JvmField
        val SMART = BackgroundGradientProperty()
                .setTopGradient(R.color.bg_smart_top_gradient)
                .setBottomGradient(R.color.bg_smart_bottom_gradient)
                .setBackgroundDrawable(R.drawable.bg_smart_gradient)
        @JvmField
        val ERROR = BackgroundGradientProperty()
                .setTopGradient(R.color.bg_error_top_gradient)
                .setBottomGradient(R.color.bg_error_bottom_gradient)
                .setBackgroundDrawable(R.drawable.bg_error_gradient)
        /**
         * TABS takes its colors from the v2_ resource names, while its drawable comes from a name
         * without that prefix.
         */
        @JvmField
        val TABS = BackgroundGradientProperty()
                .setTopGradient(R.color.v2_bg_tab_background_top_gradient)
                .setBottomGradient(R.color.v2_bg_tab_background_bottom_gradient)
                .setBackgroundDrawable(R.drawable.bg_tab_background_gradient)
    }
}

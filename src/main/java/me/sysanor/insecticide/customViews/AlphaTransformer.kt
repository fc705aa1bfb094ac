package me.sysanor.insecticide.customViews

import android.support.v4.view.ViewPager
import android.view.View

/**
 * Pages fade out as they slide away from the middle.
 */
class AlphaTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        page.alpha = Math.max(0f, 1 - Math.abs(position))
    }
}

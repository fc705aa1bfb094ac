/*
 * Feeds a ViewPager two fixed smart-schedule tutorial pages. instantiateItem inflates the layout
 * for the position, adds it to the container and returns the view itself as the page key.
 * isViewFromObject compares that key by identity, and destroyItem removes it.
 */
package me.sysanor.insecticide.ui.tutorial.smartSchedule

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.common.android.utils.ContextHelper
import com.solnelix.homemat.R

class TutoriaSmartSchedulePagerAdapter : PagerAdapter() {

    /**
     * Created once with the context from ContextHelper and reused for every page.
     */
    var inflater = LayoutInflater.from(ContextHelper.getContext());

    override fun instantiateItem(collection: ViewGroup, position: Int): Any? {

        val layout: View?
        when (position) {
            0 -> layout = inflater.inflate(R.layout.tutorial_smart_schedule_view1, collection, false)
            1 -> layout = inflater.inflate(R.layout.tutorial_smart_schedule_view2, collection, false)
            else -> layout = null
        }
        collection.addView(layout)
        return layout
    }

    override fun getCount(): Int {
        return 2
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }
}

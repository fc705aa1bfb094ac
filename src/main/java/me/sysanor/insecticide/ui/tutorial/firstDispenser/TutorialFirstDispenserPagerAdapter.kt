/*
 * Feeds a ViewPager with four tutorial pages, each inflated from its own layout on demand.
 * instantiateItem adds the view to the pager's container and returns the view itself as the page
 * key. That lets isViewFromObject compare by identity and destroyItem remove the key directly.
 */
package me.sysanor.insecticide.ui.tutorial.firstDispenser

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.common.android.utils.ContextHelper
import com.solnelix.homemat.R

class TutorialFirstDispenserPagerAdapter : PagerAdapter() {

    var inflater = LayoutInflater.from(ContextHelper.getContext())

    override fun instantiateItem(collection: ViewGroup, position: Int): Any? {
        val view = when (position) {
            // attachToRoot is false, so inflate returns the page view itself; it is attached
            // explicitly below.
            0 -> inflater.inflate(R.layout.tutorial_first_dispenser_view1, collection, false)
            1 -> inflater.inflate(R.layout.tutorial_first_dispenser_view2, collection, false)
            2 -> inflater.inflate(R.layout.tutorial_first_dispenser_view3, collection, false)
            3 -> inflater.inflate(R.layout.tutorial_first_dispenser_view5, collection, false)
            else -> null
        }

        collection.addView(view)
        return view
    }

    override fun getCount(): Int {
        // Must match the positions 0 to 3 handled in instantiateItem.
        return 4
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }
}

// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// a pager adapter over a list of items whose pages a factory creates.
package com.common.android.utils.ui

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

open class FragmentListPageAdapter<T>(fragmentManager: FragmentManager,
                                      private val factory: FragmentFactory<T>) : FragmentPagerAdapter(fragmentManager) {

    /** Creates the page fragment for a position of the adapter. */
    interface FragmentFactory<T> {
        fun create(adapter: FragmentListPageAdapter<T>, position: Int): Fragment
    }

    private val items = ArrayList<T>()

    /** Adds an item (one page); call notifyDataSetChanged afterwards. */
    fun add(item: T) {
        items.add(item)
    }

    override fun getItem(position: Int): Fragment = factory.create(this, position)

    override fun getCount(): Int = items.size
}

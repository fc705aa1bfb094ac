package me.sysanor.insecticide.ui.dispenser

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup
import me.sysanor.insecticide.ui.BaseFragment

/**
 * Pager adapter of one page per model: each page is the fragment that its factory makes, made once
 * and kept until its page is removed. A page that is a ViewPagerPresenter gets this adapter, and
 * asks it for its model (model(page)); update and updateWithFilter hand a changed model to its
 * page when the page is Updatable.
 *
 * The list changes (add, update, removeIf, clear) show after notifyDataSetChanged().
 */
class ViewPagerPresenterAdapter<T>(private val fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    /** A fragment of a pager that says which page it is through the adapter. */
    interface ViewPagerPresenter<T> {
        var viewPagerPresenterAdapter: ViewPagerPresenterAdapter<T>?
    }

    private class Page<T>(var model: T?, val factory: () -> BaseFragment, val id: Long) {
        var fragment: BaseFragment? = null
    }

    private val pages = mutableListOf<Page<T>>()
    private var nextId = 0L

    /** Appends a page for the model. */
    fun <M : T> add(model: M, factory: () -> BaseFragment) {
        pages.add(Page(model, factory, nextId++))
    }

    /** Inserts a page without a model at index. */
    fun add(index: Int, factory: () -> BaseFragment) {
        pages.add(index, Page(null, factory, nextId++))
    }

    /** The fragment of the page at position, made now if the pager has not asked for it yet. */
    @Suppress("UNCHECKED_CAST")
    fun getFragment(position: Int): BaseFragment? {
        val page = pages.getOrNull(position) ?: return null
        return page.fragment ?: page.factory().also {
            page.fragment = it
            (it as? ViewPagerPresenter<T>)?.viewPagerPresenterAdapter = this
        }
    }

    /** The model of the page whose fragment presenter is. */
    fun model(presenter: ViewPagerPresenter<T>): T? = pages.firstOrNull { it.fragment === presenter }?.model

    fun isEmpty(): Boolean = pages.isEmpty()

    fun contains(predicate: (T) -> Boolean): Boolean = pages.any { page -> page.model?.let(predicate) ?: false }

    /** Every page whose model matches gets model, and its fragment is told. */
    fun update(model: T, predicate: (T) -> Boolean) {
        pages.filter { page -> page.model?.let(predicate) ?: false }.forEach { page ->
            page.model = model
            onUpdate(page, model)
        }
    }

    /** Every model that matches filter is changed by update, and its fragment is told. */
    fun updateWithFilter(filter: (T) -> Boolean, update: (T) -> Unit) {
        pages.forEach { page ->
            val model = page.model
            if (model != null && filter(model)) {
                update(model)
                onUpdate(page, model)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun onUpdate(page: Page<T>, model: T) {
        (page.fragment as? Updatable<T>)?.onUpdate(model)
    }

    fun removeIf(predicate: (T) -> Boolean) {
        val dropped = pages.filter { page -> page.model?.let(predicate) ?: false }
        pages.removeAll(dropped)
        removeDetached(dropped)
    }

    fun clear() {
        removeDetached(pages)
        pages.clear()
    }

    /** Detached fragments of dropped pages leave the fragment manager; the pager no longer destroys them. */
    private fun removeDetached(dropped: List<Page<T>>) {
        val detached = dropped.mapNotNull { it.fragment }.filter { it.isDetached }
        if (detached.isEmpty()) return
        val transaction = fragmentManager.beginTransaction()
        detached.forEach { transaction.remove(it) }
        transaction.commitAllowingStateLoss()
    }

    override fun getCount(): Int = pages.size

    override fun getItem(position: Int): Fragment = getFragment(position)!!

    override fun getItemId(position: Int): Long = pages[position].id

    /** Pages keep their fragment when they move; the fragment of a removed page is gone. */
    override fun getItemPosition(fragment: Any): Int {
        val position = pages.indexOfFirst { it.fragment === fragment }
        return if (position >= 0) position else POSITION_NONE
    }

    /** The fragment of a removed page leaves the fragment manager. */
    override fun destroyItem(container: ViewGroup, position: Int, fragment: Any) {
        super.destroyItem(container, position, fragment)
        if (pages.none { it.fragment === fragment })
            fragmentManager.beginTransaction().remove(fragment as Fragment).commitAllowingStateLoss()
    }
}

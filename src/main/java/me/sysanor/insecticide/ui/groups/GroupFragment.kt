/*
 * Shows one dispenser group as a vertical RecyclerView list on a pager page. When the view is
 * created, it builds the action bar and list first. In debug mode it then fills the list with
 * placeholder dispensers. Otherwise it labels and colours the mode buttons from country settings
 * and adds the group's dispensers. onUpdate reconciles the shown list with a new group through
 * DiffUtil, keyed on uuid, and applies each insert, removal, move and change to the presenter
 * adapter by hand. The group comes from the pager adapter, so the list stays empty while that
 * adapter is unset or has no model for this page.
 */
package me.sysanor.insecticide.ui.groups

import android.os.Bundle
import android.support.v7.util.DiffUtil
import android.support.v7.util.ListUpdateCallback
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.solnelix.homemat.R

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter

import me.sysanor.insecticide.AppCountry
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.customViews.SpacingItemDecoration
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.misc.KViewExtensions
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.debugMenu.DebugMenu
import me.sysanor.insecticide.ui.dispenser.Updatable
import me.sysanor.insecticide.ui.dispenser.ViewPagerPresenterAdapter
import me.sysanor.insecticide.ui.groups.GroupsFragment.DispenserGroup

import net.vallavan.android.recyclerviewpresenter.OnItemClickListener
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

/**
 * initRecyclerView assigns a new adapter on every view creation, so the adapter default given here
 * is not the one the list displays.
 */
class GroupFragment(
        override val layout: Int = R.layout.fragment_v2_group,
        var adapter: PresenterAdapter<Dispenser> = PresenterAdapter(),
        var actionbar: GroupActionBar? = null,
        override var viewPagerPresenterAdapter: ViewPagerPresenterAdapter<DispenserGroup>? = null)
    : BaseFragment(), Updatable<DispenserGroup>, ViewPagerPresenterAdapter.ViewPagerPresenter<DispenserGroup> {

    // Always resolved through the pager adapter; the stored value is only written by the setter.
    var group: DispenserGroup? = null
        get() = viewPagerPresenterAdapter?.model(this)

    /**
     * Left empty, so this page does nothing to the status bar.
     */
    override fun colorizeStatusBar() {

    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        actionbar = GroupActionBar(requireView().findViewById<LinearLayout>(R.id.group_list_menu_layout), this)

        // This must come before any items are added, because it replaces adapter and anything
        // added earlier would go to the discarded instance.
        initRecyclerView()

        // The debug flag is read from the fragment arguments.
        if (DebugMenu.isDebug(arguments))
            onDebug()
        else {
            setButtonsTexts()
            setButtonsLeds()
            addGroupItems()
        }
    }

    private fun addGroupItems() {
        // A null group or a null dispenser list adds nothing.
        group?.dispensers?.forEach { addDispenser(it) }
    }

    private fun onDebug() {
        // Adds ten default Dispenser objects, so the layout can be seen without real data.
        for (i in 0 until 10)
            adapter.add(Dispenser(), DispenserGroupItemPresenter::class.java)
    }

    private fun addDispenser(dispenser: Dispenser) {
        KViewExtensions.log(this, "[addDispenser] $dispenser")
        adapter.add(dispenser, DispenserGroupItemPresenter::class.java)
    }

    private fun setButtonsTexts() {
        // A missing configuration field leaves its label as an empty string rather than failing.
        requireView().findViewById<TextView>(R.id.save_label).setText(CountryConfiguration.get(CountryConfiguration.Field.LOW_MODE_NAME)?.stringValue
                ?: "")
        requireView().findViewById<TextView>(R.id.normal_label).setText(CountryConfiguration.get(CountryConfiguration.Field.HIGH_MODE_NAME)?.stringValue
                ?: "")
        requireView().findViewById<TextView>(R.id.smart_label).setText(CountryConfiguration.get(CountryConfiguration.Field.SMART_MODE_NAME)?.stringValue
                ?: "")
        requireView().findViewById<TextView>(R.id.off_label).setText(CountryConfiguration.get(CountryConfiguration.Field.OFF_MODE_NAME)?.stringValue
                ?: "")
    }

    private fun setButtonsLeds() {
        // Each mode icon comes from the current app country.
        requireView().findViewById<ImageView>(R.id.off_icon).setImageResource(AppCountry.appCountry.groupDispenserOffImg)
        requireView().findViewById<ImageView>(R.id.save_icon).setImageResource(AppCountry.appCountry.groupDispenserLowImg)
        requireView().findViewById<ImageView>(R.id.normal_icon).setImageResource(AppCountry.appCountry.groupDispenserHighImg)
        requireView().findViewById<ImageView>(R.id.smart_icon).setImageResource(AppCountry.appCountry.groupDispenserSmartImg)
    }

    override fun onUpdate(t: DispenserGroup) {
        KViewExtensions.log(this, "[onUpdate] ${t.dispensers.size} ${adapter.itemCount}")

        // Copies the current items first, because the callbacks below change the adapter while
        // DiffUtil still reads the old list.
        val oldList = mutableListOf<Dispenser>()
        for (index in 0 until adapter.itemCount)
            oldList.add(adapter[index])

        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {

            override fun getOldListSize(): Int = oldList.size

            override fun getNewListSize(): Int = t.dispensers.size

            // Items with the same uuid count as the same item. If completelyEqual then returns
            // false, the item is reported as changed rather than removed and re-inserted.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean
                    = oldList[oldItemPosition].uuid == t.dispensers[newItemPosition].uuid

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean
                    = oldList[oldItemPosition].completelyEqual(t.dispensers[newItemPosition])

        })

        result.dispatchUpdatesTo(object : ListUpdateCallback {
            // Replaces count items in place from the new list at the same positions. For example,
            // position 2 and count 3 update indices 2, 3 and 4 with t.dispensers[2..4].
            override fun onChanged(position: Int, count: Int, payload: Any?) = (0..count-1).forEach { adapter.update(position + it, t.dispensers[position + it]) }

            // Takes the item out and re-adds it at the target index, then notifies a single move
            // so the row animates rather than blinking.
            override fun onMoved(fromPosition: Int, toPosition: Int) { val moved = adapter[fromPosition]; adapter.remove(fromPosition); adapter.add(toPosition, moved, DispenserGroupItemPresenter::class.java); adapter.notifyItemMoved(fromPosition, toPosition) }

            // Inserts new-list items at matching positions. For example, position 0 and count 2
            // add t.dispensers[0] and t.dispensers[1], then notify the whole range at once.
            override fun onInserted(position: Int, count: Int) { (0..count-1).forEach { adapter.add(position + it, t.dispensers[position + it], DispenserGroupItemPresenter::class.java) }; adapter.notifyItemRangeInserted(position, count) }

            // Removes at the same index count times, because each removal shifts later items down.
            // Position 1 with count 3 drops the items first at 1, 2 and 3.
            override fun onRemoved(position: Int, count: Int) { (0..count-1).forEach { adapter.remove(position) }; adapter.notifyItemRangeRemoved(position, count) }
        })
    }

    private fun initRecyclerView() {

        adapter = PresenterAdapter()
        adapter.onItemClickListener = object : OnItemClickListener<Dispenser> {
            override fun onItemClick(dispenser: Dispenser, view: View, position: Int) = onItemClicked(dispenser, view, position)
        }

        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(SpacingItemDecoration(0))
        // Rows scale in from 85% size with an overshoot, and setFirstOnly(false) replays the
        // animation every time a row is bound, not only on first appearance.
        val alphaAdapter = ScaleInAnimationAdapter(adapter, 0.85f)

        alphaAdapter.setInterpolator(OvershootInterpolator())
        alphaAdapter.setFirstOnly(false)
        requireView().findViewById<RecyclerView>(R.id.list).adapter = alphaAdapter
    }

    /**
     * Empty, so tapping a dispenser row has no effect.
     */
    private fun onItemClicked(item: Dispenser, view: View, position: Int) {

    }
}

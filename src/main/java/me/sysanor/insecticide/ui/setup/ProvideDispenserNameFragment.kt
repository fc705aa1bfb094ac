/*
 * Shows the dispenser names from the country configuration as a vertical list, and lets the user
 * pick one or switch to typing a name by hand. onViewCreated fills a PresenterAdapter with the
 * names and wires three click paths. A list tap stores the name in LocalUser and moves on to
 * ProvideGroupNameFragment. The manual label opens ProvideDispenserNameManualFragment, and back
 * goes to the activity's back handling.
 */
package me.sysanor.insecticide.ui.setup

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.solnelix.homemat.R

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.fragment_provide_dispenser_name.view.*

import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.misc.asCsv
import me.sysanor.insecticide.misc.replaceToBackStackByFading
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.LabelPresenter

import net.vallavan.android.recyclerviewpresenter.OnItemClickListener
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

class ProvideDispenserNameFragment : BaseFragment() {
    /*
     View
     */

    override val layout = R.layout.fragment_provide_dispenser_name
    override fun onEnterStatusBarColor() = R.color.provide_email_actionbar_text_color

    /**
     * Delegates.notNull makes any read before onViewCreated assigns the adapter throw
     * IllegalStateException instead of returning null.
     */
    var adapter: PresenterAdapter<String> by Delegates.notNull()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = PresenterAdapter()
        this.view.list.adapter = adapter
        this.view.list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // A missing DISPENSER_NAMES field or a null stringValue becomes an empty string through
        // orEmpty, so asCsv never gets null and the loop always runs safely.
        for (name in CountryConfiguration.get(CountryConfiguration.Field.DISPENSER_NAMES)?.stringValue.orEmpty().asCsv()) {
            // Names are added in the order asCsv yields them, and each one is shown through
            // LabelPresenter.
            adapter.add(name, LabelPresenter::class.java)
        }

        adapter.setOnItemClickListener(createOnItemClickListener())

        this.view.back.setOnClickListener {
            activity.onBackPressed()
        }

        this.view.manual_label.setOnClickListener {
            replaceToBackStackByFading(ProvideDispenserNameManualFragment())
        }
    }

    private fun createOnItemClickListener(): OnItemClickListener<String> {
        // Only the clicked string is used; the other two listener arguments are ignored.
        return OnItemClickListener { item, _, _ ->
            LocalUser.selectDispenserName(item)
            replaceToBackStackByFading(ProvideGroupNameFragment())
        }
    }
}

/*
 * Shows a vertical list of the group names from the country configuration and turns a tap into a
 * setup command for the dispenser. The adapter is built and filled in onViewCreated, so clicks can
 * only arrive after that. A tap stores the choice on LocalUser and builds a SetupCmd from the
 * values stored there. It then publishes the command to the listener's dispenser, reports the
 * added dispenser and moves the setup to the next page.
 */
package me.sysanor.insecticide.ui.v2.setup.oneStepSetup

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import br.com.zbra.androidlinq.Linq

import com.common.android.utils.extensions.encodeBase64
import com.solnelix.homemat.R

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.fragment_dispenser_group_name_setup.view.*

import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.dispenser.commands.SetupCmd
import me.sysanor.insecticide.misc.asCsv
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.tracking.PubNubDispenserReporting
import me.sysanor.insecticide.ui.LabelPresenter
import me.sysanor.insecticide.ui.ViewHelper

import net.vallavan.android.recyclerviewpresenter.OnItemClickListener
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

class DispenserGroupNameSetupFragment(override val layout: Int = R.layout.fragment_dispenser_group_name_setup) : OneStepSetupParentFragment() {

    /**
     * Delegates.notNull makes any read of the adapter throw IllegalStateException until
     * onViewCreated assigns it.
     */
    var adapter: PresenterAdapter<String> by Delegates.notNull()

    override fun onEnterStatusBarColor() = R.color.provide_email_actionbar_text_color

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = PresenterAdapter()
        adapter.onItemClickListener = createOnItemClickListener()
        getView()!!.list.adapter = adapter
        getView()!!.list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // group names come from the country configuration as a comma separated list
        Linq.stream((CountryConfiguration[CountryConfiguration.Field.GROUP_NAMES]?.stringValue ?: "").asCsv())
                .distinct()
                .forEach {
                    // distinct drops repeated entries, so a name listed twice gets one row
                    // rendered by LabelPresenter; when the configuration field is absent, the
                    // empty-string fallback is what reaches asCsv.
                    adapter.add(it, LabelPresenter::class.java)
                }
    }

    private fun createOnItemClickListener() = object : OnItemClickListener<String> {
        override fun onItemClick(item: String, rowView: View, position: Int) {

            ViewHelper.vibrateOnPressed()

            // The selection must be stored first, because the log and the command below read the
            // dispenser name and group name back from LocalUser.
            LocalUser.selectDispenserGroupName(item)
            log(this@DispenserGroupNameSetupFragment, "[createOnItemClickListener] dispenser name: ${LocalUser.selectedDispenserName}")

            val cmd = SetupCmd().apply {
                setup.dn = LocalUser.selectedDispenserName.encodeBase64()
                setup.setGroupName(LocalUser.selectedDispenserGroupName)
            }

            // The `!!` makes a tap throw if no setup listener is attached; the command is sent
            // before the report and before the page changes.
            oneStepSetupListener!!.getDispenser().publish(cmd)

            // The reported dispenser gets the same encoded name and group name that went out in
            // the command, read back from cmd.setup.
            PubNubDispenserReporting.trackAddDispenser(oneStepSetupListener!!.getDispenser().apply {
                info.deviceName = cmd.setup.dn
                info.groupName = cmd.setup.gn
            }, LocalUser.currentDispenserName)

            oneStepSetupListener?.gotoNextPage()
        }
    }
}

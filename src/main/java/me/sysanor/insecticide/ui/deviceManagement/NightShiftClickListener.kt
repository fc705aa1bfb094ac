/*
 * Handles a tap on a dispenser row's night-shift icon. Unless the presenter reports a night-shift
 * screen already open, it cancels any rename on that row and slides a NightShiftSettingsFragment
 * onto the tab back stack. The fragment is given the dispenser and a listener that, once a
 * schedule is chosen, enables night shift on the dispenser, marks it ON and hands it to
 * DispenserRx.updateOrAdd.
 */
package me.sysanor.insecticide.ui.deviceManagement

import android.view.View

import com.common.android.utils.misc.Bundler

import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.misc.addToTabBackStackBySlidingHorizontally
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.nightShift.NightShift
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.ui.v2.messagingHistory.NightShiftSettingsFragment

internal class NightShiftClickListener(private val presenter: DeviceManagementItemPresenter, private val viewHolder: DeviceManagementItemPresenter.ViewHolder, private val item: Dispenser) : View.OnClickListener {

    override fun onClick(v: View) {
        log(presenter, "[onNightShiftIconPressed]")

        // Repeated taps while the settings screen is showing do nothing, so only one fragment is
        // pushed.
        if (presenter.nsAlreadyOpen())
            return

        presenter.cancelRename(viewHolder)

        val ns = NightShift.fromValue(item.info.nightShiftMode)
        log(presenter, "[onNightShiftIconPressed] current ns: $ns")

        Bundler().putBoolean("CAME_FROM_DISPENSER_POPUP", true)

        NightShiftSettingsFragment()
                .also { it.nightShiftSettingsListener = (object : NightShiftSettingsFragment.NightShiftSettingsListener {
                    override fun onNightShiftSelected(startTime: String, endTime: String, ledIntensity: NightShiftSettingsFragment.LedIntensity) {
                        item.enableNightShift(startTime, endTime, ledIntensity)
                        // The mode is set after enableNightShift, so the item reads ON when
                        // updateOrAdd receives it.
                        item.info.nightShiftMode = NightShift.ON.value
                        DispenserRx.updateOrAdd(item)
                    }
                }) }
                .also { it.dispenser = item }
                .also { it.addToTabBackStackBySlidingHorizontally(name = NightShiftSettingsFragment::class.java.name) }

    }
}

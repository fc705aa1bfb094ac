/*
 * Handles the location-permission step of the setup. Cancel ends the setup. Continue starts Wi-Fi
 * scanning through MainActivity and hands it a callback for the permission result. When that
 * result arrives, the callback clears the activity's stored callback and moves to the next page
 * only if permission was granted.
 */
package me.sysanor.insecticide.ui.v2.setup.oneStepSetup

import android.os.Bundle
import android.view.View

import com.solnelix.homemat.R

import kotlinx.android.synthetic.main.dialog_location_services_permission.view.*

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.misc.log

import net.vallavan.android.deviceinfo.library.misc.Callback

class OneStepSetupAskLocationPermissionFragment(override val layout: Int = R.layout.dialog_location_services_permission) : OneStepSetupParentFragment() {

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getView()!!.permissionCancelButton.setOnClickListener { oneStepSetupListener?.cancelSetup() }
        getView()!!.permissionContinueButton.setOnClickListener { MainActivity.startWifiScanning(onAskPermissionResultCallback()) }
    }

    private fun onAskPermissionResultCallback() = Callback<Boolean> { granted ->

        log(this@OneStepSetupAskLocationPermissionFragment, "[onAskPermissionResult] granted: $granted")

        // The result can arrive after the fragment is detached, when activity is null and the cast
        // would fail. A denial leaves the user on this page.
        if (isAdded) {
            (activity as MainActivity).askPermissionResultCallback = null
            if (granted) oneStepSetupListener?.gotoNextPage()
        }
    }
}

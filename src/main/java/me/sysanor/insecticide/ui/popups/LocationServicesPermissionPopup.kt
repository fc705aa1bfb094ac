/*
 * Notice about location-services permission, built entirely from its layout with base-class
 * behaviour.
 */
package me.sysanor.insecticide.ui.popups

import com.solnelix.homemat.R

import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class LocationServicesPermissionPopup : PopupMessageDialogFragment() {
    override fun getLayout(): Int = R.layout.dialog_location_services_permission
}

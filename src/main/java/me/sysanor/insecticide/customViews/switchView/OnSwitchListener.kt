/*
 * Callback contract a switch uses to report its new on/off state.
 */
package me.sysanor.insecticide.customViews.switchView

interface OnSwitchListener {
    fun onSwitch(state: Boolean)
}

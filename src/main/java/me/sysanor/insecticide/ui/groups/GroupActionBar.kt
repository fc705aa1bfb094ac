/*
 * Wires the four mode buttons of a group menu so that each tap publishes a new Mode to every
 * dispenser in the fragment's current group. The group is read from groupFragment at click time,
 * so a group set after this holder was built is still used. When the group or its dispenser list
 * is null, the tap sends nothing.
 */
package me.sysanor.insecticide.ui.groups

import android.support.annotation.LayoutRes
import android.view.View
import android.widget.LinearLayout

import com.solnelix.homemat.R

import me.sysanor.insecticide.misc.animateScalingAlphaButtonPressOnClick
import me.sysanor.insecticide.models.Mode
import me.sysanor.insecticide.ui.v2.ViewHolder

class GroupActionBar(itemView: View, val groupFragment: GroupFragment) : ViewHolder(itemView)
{
    @LayoutRes val layout = R.layout.group_list_menu

    init {
        itemView.findViewById<LinearLayout>(R.id.off_layout).animateScalingAlphaButtonPressOnClick {
            groupFragment.group?.dispensers?.forEach {
                // A fresh Mode is built for each dispenser because setStandby takes that
                // dispenser's own firmware version.
                val mode = Mode().apply {
                    this.setManual()
                    this.setStandby(it.firmwareVersion)
                }
                it.publishMode(mode)
            }
        }

        itemView.findViewById<LinearLayout>(R.id.normal_layout).animateScalingAlphaButtonPressOnClick {
            groupFragment.group?.dispensers?.forEach {
                val mode = Mode().apply {
                    this.setManual()
                    this.setBoost(it.firmwareVersion)
                }
                it.publishMode(mode)
            }
        }

        itemView.findViewById<LinearLayout>(R.id.save_layout).animateScalingAlphaButtonPressOnClick {
            groupFragment.group?.dispensers?.forEach {
                val mode = Mode().apply {
                    this.setManual()
                    this.setNormal(it.firmwareVersion)
                }
                it.publishMode(mode)
            }
        }

        itemView.findViewById<LinearLayout>(R.id.smart_layout).animateScalingAlphaButtonPressOnClick {
            groupFragment.group?.dispensers?.forEach {
                val mode = Mode().apply {
                    // The smart button sets auto mode only and makes no firmware-dependent call.
                    this.setAuto()
                }
                it.publishMode(mode)
            }
        }

    }
}

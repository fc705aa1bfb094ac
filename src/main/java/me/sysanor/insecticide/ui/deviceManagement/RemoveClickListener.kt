/*
 * Click listener for a row's remove button. It plays the press animation on viewHolder.remove. In
 * the animation callback, unless presenter.nsAlreadyOpen() is true, it shows a removal
 * confirmation popup whose submit listener comes from presenter.onRemoveConfirmed(item).
 */
package me.sysanor.insecticide.ui.deviceManagement

import android.view.View

import me.sysanor.insecticide.animation.AnimationHelper
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.ui.popups.DispenserRemovalConfirmationPopup

internal class RemoveClickListener(private val presenter: DeviceManagementItemPresenter,
                                   private val viewHolder: DeviceManagementItemPresenter.ViewHolder,
                                   private val item: Dispenser) : View.OnClickListener {

    override fun onClick(v: View) {
        AnimationHelper.animateQuizButtonButtonPress(viewHolder.remove) {
            if (!presenter.nsAlreadyOpen())
                DispenserRemovalConfirmationPopup()
                        .setOnSubmitPressedListener(presenter.onRemoveConfirmed(item))
                        .show()
        }
    }
}

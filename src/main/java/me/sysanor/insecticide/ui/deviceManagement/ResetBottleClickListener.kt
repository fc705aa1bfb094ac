/*
 * Click listener for a row's bottle-reset button that follows the same pattern as the remove
 * button. The press animation runs on viewHolder.reset. Its callback shows a bottle-reset
 * confirmation popup, wired to presenter.onResetBottleConfirmed(item), only while
 * presenter.nsAlreadyOpen() is false.
 */
package me.sysanor.insecticide.ui.deviceManagement

import android.view.View

import me.sysanor.insecticide.animation.AnimationHelper
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.ui.popups.DispenserBottleResetConfirmationPopup

internal class ResetBottleClickListener(private val presenter: DeviceManagementItemPresenter,
                                        private val viewHolder: DeviceManagementItemPresenter.ViewHolder,
                                        private val item: Dispenser) : View.OnClickListener {

    override fun onClick(v: View) {
        AnimationHelper.animateQuizButtonButtonPress(viewHolder.reset) {
            if (!presenter.nsAlreadyOpen())
                DispenserBottleResetConfirmationPopup()
                        .setOnSubmitPressedListener(presenter.onResetBottleConfirmed(item))
                        .show()
        }
    }
}

/*
 * Click listener for a row's rename button. After the press animation on viewHolder.rename, it
 * starts renaming that row unless presenter.nsAlreadyOpen() returns true.
 */
package me.sysanor.insecticide.ui.deviceManagement

import android.view.View

import me.sysanor.insecticide.animation.AnimationHelper

internal class RenameClickListener(private val presenter: DeviceManagementItemPresenter, private val viewHolder: DeviceManagementItemPresenter.ViewHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        AnimationHelper.animateQuizButtonButtonPress(viewHolder.rename) {
            if (!presenter.nsAlreadyOpen())
                presenter.startRename(viewHolder)
        }
    }
}

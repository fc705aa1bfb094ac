/*
 * Blocks the screen when neither bottle nor diffuser shops are online and offers to leave or to
 * retry. A retry swaps the button for a loading animation, subscribes once to the host
 * MainActivity's shop-update observable and then asks it to update shops. The first update
 * received on the main thread ends the subscription. It then either closes the popup or, when both
 * shop lists are still empty, restores the retry button.
 */
package me.sysanor.insecticide.ui.popups

import android.os.Bundle
import android.view.View

import com.solnelix.homemat.R

import kotlinx.android.synthetic.main.dialog_no_shops_available.*

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.misc.boldText
import me.sysanor.insecticide.misc.hide
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.models.shop.ShopType
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Popup that shows when no shops are available.
 *
 * **Submit button does:** on tap, a loading indicator is shown and the shops are updated. If shops are available afterwards, popup is closed.
 *
 * **Cancel button does:** on tap, popup is closed and the activity goes back.
 */
class NoShopsAvailablePopup : PopupMessageDialogFragment() {

    override fun getLayout(): Int = R.layout.dialog_no_shops_available

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Not cancelable, so the popup closes only through the two buttons or a successful check.
        isCancelable = false
        body.boldText()

        checkLater.setOnClickListener {
            dismiss()
            activity?.onBackPressed()
        }

        checkNow.setOnClickListener {
            checkNow.hide()
            dotLoadingView.startAnimation()
            dotLoadingView.show()

            // Subscribing before calling updateShops lets an update raised by that call reach this
            // listener.
            subscribeToUpdateShops()
            (activity as? MainActivity)?.updateShops()
        }
    }

    var updateShopsSubscription: Subscription? = null

    fun subscribeToUpdateShops() {
        log("[subscribeToUpdateShops] updateShopsSubscription: $updateShopsSubscription")
        // An existing subscription means a check is already pending, so a second one is not added;
        // the hard cast requires the host to be a MainActivity.
        if (updateShopsSubscription != null) return
        // subscribe
        updateShopsSubscription = (activity as MainActivity).observableUpdateShops
                .observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    log("[subscribeToUpdateShops] onUpdated")
                    if (!isAdded)
                        return@subscribe
                    // unsubscribe
                    updateShopsSubscription?.unsubscribe()
                    updateShopsSubscription = null
                    // check
                    val shopsBottle = LocalUser.onlineShops(ShopType.BOTTLE_SHOP)
                    val shopsDiffuser = LocalUser.onlineShops(ShopType.DIFFUSER_SHOP)
                    log("[subscribeToUpdateShops] shopsBottle emtpy: ${shopsBottle.isEmpty()}, shopsDiffuser emtpy: ${shopsDiffuser.isEmpty()}")
                    // If both lists are empty, the retry button comes back for another attempt. If
                    // either list has a shop, for example one online diffuser shop and no bottle
                    // shop, the popup is dismissed.
                    if (shopsBottle.isEmpty() && shopsDiffuser.isEmpty()) {
                        dotLoadingView.stopAnimation()
                        dotLoadingView.hide()
                        checkNow.show()
                        return@subscribe
                    }
                    dismiss()
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends a subscription that is still waiting for an update.
        updateShopsSubscription?.unsubscribe()
    }
}

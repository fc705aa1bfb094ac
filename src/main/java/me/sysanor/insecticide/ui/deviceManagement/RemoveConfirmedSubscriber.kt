/*
 * Action run after a confirmed removal: a true argument resets the app through DebugMenu, then
 * PubNub is re-initialised in both cases.
 */
package me.sysanor.insecticide.ui.deviceManagement

import me.sysanor.insecticide.services.MessageServiceProvider
import me.sysanor.insecticide.ui.debugMenu.DebugMenu

import rx.functions.Action1

internal object RemoveConfirmedSubscriber : Action1<Boolean> {

    override fun call(isEmpty: Boolean?) {
        if (isEmpty!!)
            DebugMenu.resetApp()

        MessageServiceProvider.pubNubService().reInitPubNub()
    }
}

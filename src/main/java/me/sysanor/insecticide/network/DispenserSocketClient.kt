/*
 * Forwards start, stop, send and listener registration to the DispenserSocketClientImpl singleton,
 * so callers never pass a Context themselves. The implementation is looked up again on every call
 * rather than cached here.
 */
package me.sysanor.insecticide.network

import com.common.android.utils.ContextHelper

import me.sysanor.insecticide.dispenser.commands.DispenserCmd
import me.sysanor.insecticide.models.InfoResponse
import me.sysanor.insecticide.models.ScanResponse
import me.sysanor.insecticide.models.SetupResponse

import net.vallavan.android.deviceinfo.library.misc.Callback

object DispenserSocketClient {

    /**
     * Each access calls getInstance with the application held by ContextHelper; the !! throws if
     * no application is set yet, so every call made before then fails.
     */
    private val instance: DispenserSocketClientImpl
        get() = DispenserSocketClientImpl.getInstance(ContextHelper.getApplication()!!)

    fun start() = instance.start()

    fun restart() = instance.restart()

    fun stop() = instance.stop()

    fun reset() = instance.reset()

    /**
     * The vararg array is spread back out, keeping the commands in the order given.
     */
    fun send(vararg cmds: DispenserCmd) = instance.send(*cmds)

    fun setOnInfoResponseListener(onInfoResponseCallback: Callback<InfoResponse>?) =
        instance.setOnInfoResponseListener(onInfoResponseCallback)

    fun setOnScanResponseListener(onScanResponseListener: Callback<ScanResponse>?) =
        instance.setOnScanResponseListener(onScanResponseListener)

    fun setOnSetupResponseListener(onSetupResponseListener: Callback<SetupResponse>?) =
        instance.setOnSetupResponseListener(onSetupResponseListener)
}

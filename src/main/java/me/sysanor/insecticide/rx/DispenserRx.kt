/*
 * Keeps one process-wide synchronized, observable dispenser list in the single enum instance, with
 * lookup by uuid and insert-or-update helpers, one of them delayed.
 */
package me.sysanor.insecticide.rx

import android.os.Handler
import com.common.android.utils.ContextHelper
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.misc.SynchronizedObservableRxList

enum class DispenserRx {

    instance;

    internal val dispensers = SynchronizedObservableRxList<Dispenser>()

    companion object {

        // Returns null when the list holds nothing or no dispenser has this uuid.
        fun getDispenser(uuid: String): Dispenser? {
            return getDispensers().list.get()?.find {
                it.uuid == uuid
            }
        }

        fun getDispensers(): SynchronizedObservableRxList<Dispenser> {
            return instance.dispensers
        }

        // Callers use both forms, dispensers and getDispensers().
        val dispensers: SynchronizedObservableRxList<Dispenser>
            @JvmName("dispensersList") get() = instance.dispensers

        // contains picks update over add, so a dispenser already in the list is not added again.
        fun updateOrAdd(dispenser: Dispenser) {
            if(instance.dispensers.contains(dispenser)) {
                instance.dispensers.update(dispenser)
            } else {
                instance.dispensers.add(dispenser)
            }
        }

        fun updateOrAddDelayed(dispenser: Dispenser) {
            // Does nothing when there is no current activity; otherwise the insert-or-update runs
            // about 2000 ms later, on the UI thread's looper where the Handler is made.
            ContextHelper.getActivity()?.runOnUiThread {
                Handler().postDelayed({
                        if(instance.dispensers.contains(dispenser)) {
                            instance.dispensers.update(dispenser)
                        } else {
                            instance.dispensers.add(dispenser)
                        }
                    }, 2000)
            }
        }
    }
}

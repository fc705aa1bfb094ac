/*
 * Broadcasts switch events through a PublishSubject, and onSwitched emits null as the item to
 * current subscribers only.
 */
package me.sysanor.insecticide.forecast

import kotlin.Unit
import rx.subjects.PublishSubject

class ObservableSwitchForecast {
    val onSwitch: PublishSubject<Unit> = PublishSubject.create<Unit>()

    val observable get() = onSwitch

    fun onSwitched() {
        onSwitch.onNext(null)
    }
}

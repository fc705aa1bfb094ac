/*
 * Subscribers receive a null event for each onPamRetrieved call made after they subscribe.
 */
package me.sysanor.insecticide.pam

import rx.subjects.PublishSubject

class ObservablePam {

    private val onAction = PublishSubject.create<Unit?>()

    fun onPamRetrieved() {
        onAction.onNext(null)
    }

    val observable : PublishSubject<Unit?> get() {
        return onAction
    }
}

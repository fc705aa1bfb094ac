/*
 * Relays tab-open requests as screen indexes through an RxJava PublishSubject; subscribers receive
 * only indexes emitted after they subscribe.
 */
package me.sysanor.insecticide.messaging

import rx.subjects.PublishSubject

class ObservableOpenTabScreen {
    val onTabOpenRequest: PublishSubject<Int> = PublishSubject.create<Int>()

    fun onTabOpenRequest(screenIndex: Int) {
        onTabOpenRequest.onNext(screenIndex)
    }

    val observable: PublishSubject<Int>
        get() = onTabOpenRequest
}

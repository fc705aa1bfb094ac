/*
 * Signals the end of the splash screen by emitting a Unit event through a PublishSubject, which
 * reaches only current subscribers.
 */
package me.sysanor.insecticide.ui.splashScreen

import rx.subjects.PublishSubject

object SplashScreenHelper {
    class ObservableSplashScreen {
        val splashScreen: PublishSubject<Unit> = PublishSubject.create<Unit>()

        fun onSplashScreenEnd() {
            splashScreen.onNext(null)
        }

        val observable: PublishSubject<Unit>
            get() = splashScreen
    }
}

/*
 * Broadcasts requests to show a tutorial of a given type through a PublishSubject, so subscribers
 * receive only requests made after they subscribe.
 */
package me.sysanor.insecticide.ui.tutorial

import rx.subjects.PublishSubject

object TutorialHelper {
    enum class TutorialTypes {
        TutorialFirstDispenser,
        TutorialSecondDispenser,
        SmartScheduleReminder,
        TutorialSmartSchedule,
        TutorialForecastReminder,
        TutorialSettings,
        TutorialUserGuide,
    }

    class ObservableShowTutorials {
        val onShowTutorial: PublishSubject<TutorialTypes> = PublishSubject.create<TutorialTypes>()

        fun showTutorial(turialType: TutorialTypes) {
            onShowTutorial.onNext(turialType)
        }

        /**
         * Returns the same subject as onShowTutorial, so holders of it can also emit.
         */
        val observable: PublishSubject<TutorialTypes>
            get() = onShowTutorial
    }
}

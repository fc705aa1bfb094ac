/*
 * Tracks whether the user guide was seen, via LocalUser: the red dot shows until userGuideSeen
 * records it. ObservableSettingsUserGuide separately pushes events to subscribers.
 */
package me.sysanor.insecticide.settings

import me.sysanor.insecticide.storage.LocalUser

import rx.subjects.PublishSubject

object SettingsConfig {

  fun shouldShowRedDot() = !LocalUser.hasSeenUserGuide()

  fun userGuideSeen() {
    LocalUser.hasSeenUserGuide(true)
  }

  class ObservableSettingsUserGuide {

    val observable: PublishSubject<Unit>
      get() = onSeenUserGuide

    val onSeenUserGuide: PublishSubject<Unit> = PublishSubject.create<Unit>()

    fun onUserGuideSeen(){
      onSeenUserGuide.onNext(null)
    }

  }

}

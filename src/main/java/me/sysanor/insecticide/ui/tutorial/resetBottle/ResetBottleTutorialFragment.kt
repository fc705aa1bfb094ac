/*
 * Builds the reset-bottle tutorial from the unplug, insert and plug pages, and marks it as seen in
 * LocalUser once its view has been created.
 */
package me.sysanor.insecticide.ui.tutorial.resetBottle

import android.os.Bundle
import android.view.View
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.tutorial.TutorialFragment
import me.sysanor.insecticide.ui.tutorial.TutorialPageFragment

class ResetBottleTutorialFragment : TutorialFragment() {

    /**
     * Pages are listed in walkthrough order, and this order is what TutorialFragment receives.
     */
    override fun createPages() = arrayOf<TutorialPageFragment>(

            ResetBottleUnplugTutorialPageFragment(),
            ResetBottleInsertTutorialPageFragment(),
            ResetBottlePlugTutorialPageFragment()

    )

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The flag is set when the view is created, not when the last page is reached, so closing
        // the tutorial early still counts as seen.
        LocalUser.hasSeenResetBottleTutorial(true)

    }
}

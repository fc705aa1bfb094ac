/*
 * Presents the groups button tutorial as a single page, then records the seen flag in LocalUser
 * once the base fragment has created its view.
 */
package me.sysanor.insecticide.ui.tutorial.groupIcon

import android.os.Bundle
import android.view.View

import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.tutorial.TutorialFragment
import me.sysanor.insecticide.ui.tutorial.TutorialPageFragment

class GroupsButtonTutorialFragment : TutorialFragment() {

    override fun createPages(): Array<TutorialPageFragment> {
        return arrayOf(GroupsButtonTutorialPageFragment())
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LocalUser.hasSeenGroupsButtonTutorial(true)
    }
}

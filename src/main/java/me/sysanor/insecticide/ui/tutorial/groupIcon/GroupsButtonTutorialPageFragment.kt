/*
 * Tutorial page whose layout defaults to the groups button dialog; getLayout returns whatever the
 * constructor received.
 */
package me.sysanor.insecticide.ui.tutorial.groupIcon

import com.solnelix.homemat.R

import me.sysanor.insecticide.ui.tutorial.TutorialPageFragment

class GroupsButtonTutorialPageFragment(
        private val layout: Int = R.layout.dialog_fragment_tutorial_groups_button) : TutorialPageFragment() {

    override fun getLayout(): Int {
        return layout
    }
}

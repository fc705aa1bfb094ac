/*
 * Shows one user guide page by inflating the layout of the chosen selection into the detail
 * container once the base view exists, then bolding any entry text views that layout contains.
 */
package me.sysanor.insecticide.ui.userGuide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.solnelix.homemat.R

import kotlinx.android.synthetic.main.fragment_user_guide_detail.view.*

import me.sysanor.insecticide.misc.boldText
import me.sysanor.insecticide.ui.BaseFragment

class UserGuideDetailFragment(override val layout: Int = R.layout.fragment_user_guide_detail
    , override val container: Int = R.id.fragment_container_tabs) : BaseFragment() {

    /**
     * Must be set before the view is created, because onViewCreated reads it to pick the layout.
     */
    lateinit var userGuideSelection: UserGuideFragment.UserGuideSelection

    override fun colorizeStatusBar() {}

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            val inflater = LayoutInflater.from(context)
            // The layout is inflated without attaching so it gets the container's layout params,
            // then added explicitly. Any exception here, including an unset selection, is
            // swallowed and leaves the container empty.
            val userGuideView = inflater.inflate(userGuideSelection.layoutId, this.view.userGuideDetailContainer, false)
            this.view.userGuideDetailContainer.addView(userGuideView)
        } catch (ignored: Exception) {}

        // Entries only exist in some of the inflated guide layouts
        this.view.findViewById<TextView>(R.id.entry1)?.boldText()
        this.view.findViewById<TextView>(R.id.entry2)?.boldText()
        this.view.findViewById<TextView>(R.id.entry3)?.boldText()
    }
}

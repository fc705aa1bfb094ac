/*
 * Base for tutorial pages: each subclass supplies its layout, and onCreateView inflates it with
 * attachToRoot false, leaving the fragment manager to add the view to parent.
 */
package me.sysanor.insecticide.ui.tutorial

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * One page of a TutorialFragment: shows getLayout().
 */
abstract class TutorialPageFragment : Fragment() {

    @LayoutRes
    abstract fun getLayout(): Int

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(getLayout(), parent, false)
}

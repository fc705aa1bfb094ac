package me.sysanor.insecticide.ui

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.ButterKnife
import butterknife.Unbinder
import com.common.android.utils.ContextHelper

/**
 * Base of the app's dialogs: a frameless, see-through dialog over the whole screen showing
 * getLayout(), with the ButterKnife bindings of the subclass. show() opens it on the current
 * activity.
 */
abstract class BaseDialogFragment : DialogFragment() {

    @LayoutRes
    abstract fun getLayout(): Int

    private var unbinder: Unbinder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(getLayout(), parent, false)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view ?: return
        unbinder = ButterKnife.bind(this, view)
    }

    override fun onDestroyView() {
        unbinder?.unbind()
        unbinder = null
        super.onDestroyView()
    }

    /**
     * Opens the dialog on the current activity, tagged with the class' simple name. Nothing
     * happens without an activity.
     */
    fun show() {
        val manager = ContextHelper.getAppCompatActivity()?.supportFragmentManager ?: return
        manager.beginTransaction().add(this, javaClass.simpleName).commitAllowingStateLoss()
    }

    /** The view, which is there between onCreateView and onDestroyView. */
    fun requireView(): View = view ?: throw IllegalStateException("Dialog $this has no view")
}

package me.sysanor.insecticide.ui

import android.os.Build
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.ButterKnife
import butterknife.Unbinder
import com.common.android.utils.interfaces.Backpress
import com.common.android.utils.interfaces.LogTag
import com.solnelix.homemat.R
import me.sysanor.insecticide.misc.hideKeyboard

/**
 * Base of the app's screens: inflates layout, binds the ButterKnife bindings of the subclass,
 * colours the status bar when the screen is resumed, hides the keyboard when the views named by
 * viewsThatHideKeyboardWhenLostFocus lose the focus, and keeps the state given by
 * onSaveInstanceState() across re-creation.
 */
abstract class BaseFragment : Fragment(), LogTag, Backpress {

    /** The screen's layout. */
    @get:LayoutRes
    protected abstract val layout: Int

    /** The fragment container this screen is shown in. */
    @get:IdRes
    open val container: Int
        get() = R.id.fragment_container

    private var unbinder: Unbinder? = null

    override fun tag(): String = javaClass.simpleName

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(layout, parent, false)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view ?: return
        unbinder = ButterKnife.bind(this, view)
        viewsThatHideKeyboardWhenLostFocus()?.forEach {
            it.setOnFocusChangeListener { v, hasFocus -> if (!hasFocus) v.hideKeyboard() }
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.getBundle(SAVED_STATE)?.let { onRestoreSavedState(it) }
    }

    override fun onResume() {
        super.onResume()
        colorizeStatusBar()
    }

    override fun onDestroyView() {
        unbinder?.unbind()
        unbinder = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(SAVED_STATE, onSaveInstanceState())
    }

    /** The screen's own state, given back to onRestoreSavedState after a re-creation. */
    open fun onSaveInstanceState(): Bundle = Bundle()

    /** Called with the bundle of onSaveInstanceState() once the re-created view is set up. */
    open fun onRestoreSavedState(savedInstanceState: Bundle) {}

    /** The status bar colour of the screen. */
    @ColorRes
    open fun onEnterStatusBarColor(): Int = R.color.v2_status_bar

    /** Sets the status bar to onEnterStatusBarColor(). */
    protected open fun colorizeStatusBar() {
        val activity = activity ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            activity.window.statusBarColor = ContextCompat.getColor(activity, onEnterStatusBarColor())
    }

    /** False: the back press is left to the activity. */
    override fun onBackPressed(): Boolean = false

    /** Views that hide the keyboard when they lose the focus. */
    protected open fun viewsThatHideKeyboardWhenLostFocus(): Array<View>? = null

    /** Sets the arguments; returns this for chaining. */
    fun setArgument(bundle: Bundle?): BaseFragment {
        arguments = bundle
        return this
    }

    /** True while this is the top fragment of its container. */
    fun isCurrentFragment(): Boolean = isAdded && fragmentManager?.findFragmentById(container) === this

    /** The view, which is there between onCreateView and onDestroyView. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    companion object {
        private const val SAVED_STATE = "me.sysanor.insecticide.ui.BaseFragment.SAVED_STATE"
    }
}

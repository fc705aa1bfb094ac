// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// fragment transactions on the current activity's container R.id.fragment_container.
package com.common.android.utils.extensions

import android.support.annotation.AnimRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.util.Log
import com.common.android.utils.ContextHelper
import com.solnelix.homemat.R

object FragmentExtensions {

    const val TAG = "FragmentExtensions"

    private var loggingEnabled = false

    @JvmStatic
    fun setLoggingEnabled(enabled: Boolean) {
        loggingEnabled = enabled
    }

    private fun log(message: String) {
        if (loggingEnabled) Log.v(TAG, message)
    }

    private fun fragmentManager(): FragmentManager? = ContextHelper.getAppCompatActivity()?.supportFragmentManager

    /** The tag of a fragment is its class' simple name. */
    private fun tagOf(fragment: Fragment): String = fragment.javaClass.simpleName

    private fun transaction(fragment: Fragment, add: Boolean, toBackStack: Boolean,
                            @AnimRes enter: Int, @AnimRes exit: Int) {
        val fm = fragmentManager() ?: return log("[transaction] no activity for ${tagOf(fragment)}")
        val tag = tagOf(fragment)
        log("[${if (add) "add" else "replace"}${if (toBackStack) "ToBackStack" else ""}] $tag")
        val transaction = fm.beginTransaction()
        if (enter != 0 || exit != 0) transaction.setCustomAnimations(enter, exit, enter, exit)
        if (add) transaction.add(R.id.fragment_container, fragment, tag)
        else transaction.replace(R.id.fragment_container, fragment, tag)
        if (toBackStack) transaction.addToBackStack(tag)
        transaction.commitAllowingStateLoss()
    }

    @JvmStatic
    fun replace(fragment: Fragment) = transaction(fragment, false, false, 0, 0)

    @JvmStatic
    fun replaceByFading(fragment: Fragment) =
            transaction(fragment, false, false, android.R.anim.fade_in, android.R.anim.fade_out)

    @JvmStatic
    fun replaceToBackStackByFading(fragment: Fragment) =
            transaction(fragment, false, true, android.R.anim.fade_in, android.R.anim.fade_out)

    @JvmStatic
    fun addToBackStackByFading(fragment: Fragment) =
            transaction(fragment, true, true, android.R.anim.fade_in, android.R.anim.fade_out)

    /** Removes the fragment from the manager it is in, sliding it out to the right. */
    @JvmStatic
    fun removeBySlidingHorizontally(fragment: Fragment) {
        val fm = fragment.fragmentManager ?: fragmentManager() ?: return
        log("[removeBySlidingHorizontally] ${tagOf(fragment)}")
        fm.beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .remove(fragment)
                .commitAllowingStateLoss()
    }

    @JvmStatic
    fun popBackStackImmediate(): Boolean = fragmentManager()?.popBackStackImmediate() ?: false

    /** The fragment shown in R.id.fragment_container of the current activity. */
    @JvmStatic
    fun currentFragment(): Fragment? = fragmentManager()?.findFragmentById(R.id.fragment_container)

    @JvmStatic
    fun printBackStack() {
        val fm = fragmentManager() ?: return
        log("[printBackStack] ${fm.backStackEntryCount} entries")
        for (i in 0 until fm.backStackEntryCount) {
            val entry = fm.getBackStackEntryAt(i)
            log("[printBackStack] $i: id=${entry.id} name=${entry.name}")
        }
    }

    /** Pops every entry of the back stack of [fm]. */
    internal fun clearBackStack(fm: FragmentManager) {
        log("[clearBackStack] ${fm.backStackEntryCount} entries")
        if (fm.backStackEntryCount > 0) fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}

fun Fragment.replaceToBackStackByFading() = FragmentExtensions.replaceToBackStackByFading(this)

/** Clears the back stack of the manager this fragment is in (else the current activity's). */
fun Fragment.clearBackStack() {
    val fm = fragmentManager ?: ContextHelper.getAppCompatActivity()?.supportFragmentManager ?: return
    FragmentExtensions.clearBackStack(fm)
}

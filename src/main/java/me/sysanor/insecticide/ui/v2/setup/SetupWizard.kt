/*
 * Picks the first setup screen from stored user state and times the dispenser connection.
 * Unaccepted terms win over everything. Next, when includeEmail is set and the email is null or
 * blank, the email screen comes with completeWithAutoFlow under AUTO_SETUP. Otherwise the
 * dispenser screen opens.
 */
package me.sysanor.insecticide.ui.v2.setup

import com.common.android.utils.misc.Bundler

import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.v2.setup.manualSetup.ProvideDispenserFragment

object SetupWizard {
    private var connectionStartTime: Long = 0

    fun start(includeEmail: Boolean = true,
              completeWithAutoFlow: Boolean = true): BaseFragment {
        if (!LocalUser.hasAcceptedTerms()) {
            return GettingStartedFragment()
        }

        if (includeEmail && (LocalUser.loadEmail().isNullOrBlank())) {
            return Bundler()
                    .putBoolean(ProvideEmailFragment.AUTO_SETUP, completeWithAutoFlow)
                    .into(ProvideEmailFragment())
        } else {
            return ProvideDispenserFragment()
        }
    }

    fun startConnectionTimer() {
        connectionStartTime = System.currentTimeMillis()
    }

    /**
     * Before startConnectionTimer is called the base is 0, so this returns the current epoch time
     * in milliseconds.
     */
    fun getElapsedConnectionTime(): Long {
        return System.currentTimeMillis() - connectionStartTime
    }
}

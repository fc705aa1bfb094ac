package me.sysanor.insecticide.ui.googleHome

import android.os.Bundle
import android.os.Handler
import android.support.annotation.ColorRes
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.FrameLayout

import com.common.android.utils.misc.Bundler
import com.solnelix.homemat.R

import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.popups.GoogleHomeDisclaimerPopup

class GoogleHomPrivacyPolicyFragment : BaseFragment()
{
    @LayoutRes
    override val layout = R.layout.fragment_google_home_privacy_policy

    @ColorRes
    override fun onEnterStatusBarColor() = R.color.settings_background

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back arrow goes through the activity's back handling so it behaves the same as the
        // system back key.
        this.view!!.findViewById<FrameLayout>(R.id.icon_back_arrow).setOnClickListener {
            this.activity!!.onBackPressed()
        }
    }

    /**
     * The popup is shown 200 ms after the fragment is destroyed, from a Handler bound to the
     * current thread's looper.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (activity?.isChangingConfigurations == true) return

        // show the disclaimer popup shortly after this screen has been left
        Handler().postDelayed({
            // A missing arguments bundle or missing key both yield false for the forwarded setup
            // flag.
            Bundler()
                .putBoolean(GoogleHomeSetupFragment.COMING_FROM_GHOME_SETUP, arguments?.getBoolean(GoogleHomeSetupFragment.COMING_FROM_GHOME_SETUP) ?: false)
                .into(GoogleHomeDisclaimerPopup())
                .show()

        },200)
    }
}

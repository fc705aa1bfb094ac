/*
 * Shows a terms dialog for the voice-assistant link, where a checkbox gates the submit button and
 * part of the terms text becomes a tappable link to a privacy-policy screen. The setup-flow flag
 * read from the arguments in onViewCreated is shared by both button listeners and the link, so it
 * decides where the user lands. Agreeing from outside setup pushes GoogleHomeSetupFragment.
 * Declining from inside setup triggers the activity's back handling. The link forwards the flag to
 * the policy screen under the same key.
 */
package me.sysanor.insecticide.ui.popups

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.common.android.utils.misc.Bundler
import com.solnelix.homemat.R

import me.sysanor.insecticide.misc.addToBackStackByFading
import me.sysanor.insecticide.misc.addToBackStackBySlidingHorizontally
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.tracking.PubNubDispenserReporting
import me.sysanor.insecticide.ui.googleHome.GoogleHomPrivacyPolicyFragment
import me.sysanor.insecticide.ui.googleHome.GoogleHomeSetupFragment
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class GoogleHomeDisclaimerPopup : PopupMessageDialogFragment() {
    override fun getLayout(): Int = R.layout.dialog_fragment_google_home_disclaimer_popup

    /**
     * False until onViewCreated reads the arguments, and false whenever the key is absent.
     */
    private var comingFromGHomeSetup = false

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        comingFromGHomeSetup =
                arguments?.containsKey(GoogleHomeSetupFragment.COMING_FROM_GHOME_SETUP) == true &&
                        arguments?.getBoolean(GoogleHomeSetupFragment.COMING_FROM_GHOME_SETUP) == true

        setupViews()

        setOnSubmitPressedListener {
            it.dismiss()
            // Agreement is stored only on submit; cancelling sends a false tracking event and
            // stores nothing.
            LocalUser.hasAgreedToGoogleHome(true)
            PubNubDispenserReporting.trackGoogleHomeDisclaimer(true)
            if (!comingFromGHomeSetup) {
                GoogleHomeSetupFragment().addToBackStackBySlidingHorizontally()
            }
        }
        setOnCancelPressedListener {
            it.dismiss()
            PubNubDispenserReporting.trackGoogleHomeDisclaimer(false)

            // Inside the setup flow, declining also backs out of it.
            if (comingFromGHomeSetup) {
                activity?.onBackPressed()
            }
        }
    }

    private fun setupViews() {
        // Only this listener changes the submit button's enabled state here, on each checkbox
        // toggle.
        view!!.findViewById<CheckBox>(R.id.acceptUseOfTerms).setOnCheckedChangeListener { _, isChecked ->
            submit?.isEnabled = isChecked
        }

        // Runs of whitespace are collapsed to single spaces in both strings, so the phrase still
        // matches when a resource is wrapped differently; "privacy\n  policy" becomes "privacy
        // policy".
        val original = getString(R.string.google_home_privacy_policy).replace("\\s+".toRegex(), " ")
        val privacyPolicy = getString(R.string.google_home_privacy_policy_link).replace("\\s+".toRegex(), " ")

        // The search is case-insensitive from index 0; -1 means the phrase is absent and the text
        // shows with no link.
        var start = original.indexOf(privacyPolicy, 0, true)

        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        view!!.findViewById<TextView>(R.id.termsOfUse).movementMethod = LinkMovementMethod.getInstance()
        view!!.findViewById<TextView>(R.id.termsOfUse).text =
                SpannableString(original).apply {

                    if (start > -1) {
                        // For "Read our Privacy Policy" and the phrase "privacy policy", start is
                        // 9 and the span covers 9 to 23.
                        setSpan(createClickableSpan(), start, start + privacyPolicy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
    }

    private fun createClickableSpan(): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View?) {
                // The dialog closes before the policy screen fades in.
                dismiss()
                Bundler()
                    .putBoolean(GoogleHomeSetupFragment.COMING_FROM_GHOME_SETUP, comingFromGHomeSetup)
                    .into(GoogleHomPrivacyPolicyFragment())
                    .addToBackStackByFading()
            }
        }
    }
}

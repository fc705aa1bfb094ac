/*
 * Collects an optional email address and the user's consent to the marketing terms during setup,
 * then stores the email and moves on to the next setup step. onViewCreated reads its flags from
 * the arguments, fills the checkbox and text field from LocalUser, and only then attaches
 * listeners, so every change re-runs setButtons. That method installs or removes the continue
 * button's click handler. The handler either switches to demo mode, rejects a bad address, or
 * stores the email and continues or saves. Continue and skip pick the next screen by the same
 * precedence, and the delete link clears the stored email and consent and restores the screen from
 * the cleared values.
 */
package me.sysanor.insecticide.ui.v2.setup

import android.os.Bundle
import android.support.annotation.ColorRes
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import butterknife.OnClick

import com.common.android.utils.extensions.clearBackStack
import com.common.android.utils.extensions.replaceToBackStackByFading
import com.common.android.utils.misc.Bundler
import com.solnelix.homemat.R

import kotlinx.android.synthetic.main.fragment_provide_email.*

import me.sysanor.insecticide.AppCountry
import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.animation.AnimationHelper
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.messaging.MessagingConfig
import me.sysanor.insecticide.misc.addToBackStackByFading
import me.sysanor.insecticide.misc.asDrawable
import me.sysanor.insecticide.misc.asString
import me.sysanor.insecticide.misc.fromHtml
import me.sysanor.insecticide.misc.hide
import me.sysanor.insecticide.misc.isValidEmail
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.replaceByFading
import me.sysanor.insecticide.misc.setTextColorRes
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.misc.stringText
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.tracking.PubNubDispenserReporting
import me.sysanor.insecticide.ui.ViewHelper
import me.sysanor.insecticide.ui.debugMenu.DebugMenu
import me.sysanor.insecticide.ui.legalInformation.LegalInformationFragment
import me.sysanor.insecticide.ui.sharing.SharingFragment
import me.sysanor.insecticide.ui.v2.schedules.OneStepSetupViewPagerFragment
import me.sysanor.insecticide.ui.v2.schedules.OneStepSetupViewPagerFragment.TopRightButtonText
import me.sysanor.insecticide.ui.v2.setup.manualSetup.ProvideDispenserFragment
import me.sysanor.insecticide.ui.v2.setup.oneStepSetup.OneStepSetupParentFragment
import me.sysanor.insecticide.ui.v2.tabs.TabsFragment
import me.sysanor.insecticide.ui.webview.WebViewFragment

/**
 * Email step of setup; its state lives in the arguments-derived flags below and in LocalUser, not
 * in saved instance state.
 */
class ProvideEmailFragment : OneStepSetupParentFragment() {

    /**
     * When non-null, both continue and skip open SharingFragment with this value instead of a
     * setup screen.
     */
    private var sharingData: String?= null

    override val layout = R.layout.fragment_provide_email

    /**
     * In edit mode the skip button is hidden, demo addresses are not checked and the button saves
     * and goes back instead of advancing.
     */
    @JvmField var isEditMode = false
    /**
     * Picks OneStepSetupViewPagerFragment over ProvideDispenserFragment as the next screen;
     * defaults to true when the argument is absent.
     */
    private var isAutoSetup = false
    /**
     * True when this fragment is a page inside the setup pager, so it advances the pager instead
     * of replacing itself.
     */
    private var continueWithViewPager = false

    @ColorRes
    override fun onEnterStatusBarColor() = R.color.provide_email_actionbar_text_color

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing arguments bundle gives false here, and gives true for isAutoSetup below.
        isEditMode = arguments?.getBoolean("EDIT_MODE", false) ?: false
        log("[ProvideEmailFragment::onViewCreated] isEditMode: $isEditMode")

        isAutoSetup = arguments?.getBoolean(AUTO_SETUP, true) ?: true
        log("[ProvideEmailFragment::onViewCreated] isAutoSetup: $isAutoSetup")

        continueWithViewPager = arguments?.getBoolean(CONTINUE_WITH_VIEW_PAGER, false) ?: false
        log("[ProvideEmailFragment::onViewCreated] continueWithViewPager: $continueWithViewPager")

        sharingData = arguments?.getString(SharingFragment.EXTRA_SHARING_DATA)

        // Main initialization
        setupViews()
        // restoreState runs before the watchers are attached, so it calls setButtons itself to set
        // the initial button state.
        restoreState()
        setLinks()
        watchConditionsForContinueButton()
    }

    override fun onPageLanded() {
        super.onPageLanded()

        log("[onPageLanded] continueWithViewPager: $continueWithViewPager, oneStepSetupListener: $oneStepSetupListener")
        // Outside edit mode the pager's top-right button offers skipping this page.
        if (!isEditMode) {
            oneStepSetupListener?.changeTopRightButtonText(TopRightButtonText.SKIP)
        }
    }

    private fun setupViews() {
        log("[setupViews]")

        if (continueWithViewPager) {
            actionbar.hide(true)
        }

        skipEmailButton.show(!isEditMode)
        skipEmailButton.setOnClickListener { onSkipPressed() }

        if (!isEditMode) {
            continueButton.setText(R.string.button_continue)
        }
    }

    private fun setLinks() {

        // Replace Whitespaces and NewLines with a space
        val marketingPurposes = getString(R.string.marketing_purposes).replace("\\s+".toRegex(), " ")

        val marketingPurposesLink = getString(R.string.marketing_purposes_link).replace("\\s+".toRegex(), " ")

        // Get position of string inside whole text
        val links = marketingPurposes.indexOf(marketingPurposesLink, 0, true)

        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        termsOfUse.movementMethod = LinkMovementMethod.getInstance()
        termsOfUse.text = SpannableString(marketingPurposes).apply {
            if (links > -1)
                setSpan(createClickableSpan(), links , links + marketingPurposesLink.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun restoreState() {
        log("[restoreState]")

        // The checkbox and field come from storage, so after deleteFromDataBase this shows
        // unchecked and empty.
        acceptUseOfTerms.isChecked = LocalUser.aggreedToEmailTermUsage()
        email.setText(LocalUser.loadEmail())

        setButtons(getEmailText())
        checkEmailForCRM()
    }

    // Enables or disables the continue button depending on the terms
    // checkbox and the email text
    private fun setButtons(emailText: String) {
        log("[setButtons]")

        // Truth table: unchecked with empty field enables (continuing without an email), checked
        // with text enables, and checked with empty or unchecked with text disables. Typing "a"
        // with the box unchecked disables the button.
        when {

            // Handle when user is not pressing check and field is empty
            !acceptUseOfTerms.isChecked && emailText.isEmpty() -> enableButton()

            // Handle when user is pressing check and the field is not empty
            acceptUseOfTerms.isChecked && emailText.isNotEmpty() -> enableButton()

            // Every other combination disables the button
            else -> disableButton()
        }
    }

    private fun checkEmailForCRM() {
        log("[checkEmailForCRM] getAppCountry(): ${AppCountry.getAppCountry()}")

        // The delete link appears only when an email is stored.
        deleteEmail.show(!LocalUser.loadEmail().isNullOrEmpty())
        deleteEmail.text = "<u>${deleteEmail.text}</u>".fromHtml()
        deleteEmail.setOnClickListener {
            // trackDeleteUserData receives the stored email before deleteFromDataBase erases it;
            // reversing these calls would report an empty address.
            MessagingConfig.setupPushChannels()
            PubNubDispenserReporting.trackDeleteUserData(LocalUser.loadEmail())
            deleteFromDataBase()

            if (AppCountry.getAppCountry().emailCRM) {
                // Falls back to an empty URL when the country configuration has no delete link.
                val deleteLink = CountryConfiguration.get(CountryConfiguration.Field.DELETE_EMAIL_LINK)?.stringValue ?: ""

                WebViewFragment.showWithUrl(deleteLink)
            }
        }
    }

    private fun watchConditionsForContinueButton() {
        log("[watchConditionsForContinueButton]")

        acceptUseOfTerms.setOnCheckedChangeListener { _, _ -> setButtons(getEmailText()) }

        // Handle EditText
        email.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                log("[beforeTextChanged] $s start=$start count=$count after=$after")
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                log("[onTextChanged] $s start=$start before=$before count=$count")
            }
            // Trimming makes a whitespace-only field count as empty for setButtons.
            override fun afterTextChanged(p0: Editable?) = setButtons(p0.toString().trim())
        })
    }

    private fun disableButton() {
        log("[disableButton]")
        continueButton.background = R.drawable.disabled_getting_started_button.asDrawable()
        continueButton.setTextColorRes(R.color.v2_disabled_getting_started_text)
        // The button is "disabled" by dropping its click handler and restyling it; isEnabled is
        // left unchanged.
        continueButton.setOnClickListener(null)
    }

    private fun enableButton() {
        log("[enableButton]")
        continueButton.background = R.drawable.getting_started_button.asDrawable()
        continueButton.setTextColorRes(R.color.white)

        continueButton.setOnClickListener {
            // Blocks repeat taps while the press animation runs; each later branch except the demo
            // switch re-enables it.
            continueButton.isEnabled = false

            // Demo e-mail addresses switch the app into demo mode (not in edit mode)
            log("[ProvideEmailFragment::continueButton.setOnClickListener] onClick, isAdded: $isAdded")
            // Either demo address switches to demo mode with dummy dispensers and opens the tabs
            // screen, skipping storage of the email.
            if(!isEditMode && (getEmailText() == R.string.demo_email1.asString() || getEmailText() == R.string.demo_email2.asString())) {
                LocalUser.demoMode(true)
                LocalUser.hasAddedDispenser(true)
                LocalUser.dummyDispensers(DebugMenu.getDummyDispensers(context))
                // Clearing the back stack first keeps back navigation from returning into setup
                // once in demo mode.
                clearBackStack()
                Bundler()
                        .putBoolean(LocalUser.HawkKeys.DEMO_MODE.name, true)
                        .into(TabsFragment())
                        .replaceByFading()

            } else if(!validateEmail()) {
                // Invalid address: validateEmail has set the field error, so only the press
                // animation plays.
                AnimationHelper.animateQuizButtonButtonPress(continueButton, Runnable { })
                continueButton.isEnabled = true
            } else if (! acceptUseOfTerms.isChecked && getEmailText().isNotEmpty()) {
                AnimationHelper.animateQuizButtonButtonPress(continueButton, Runnable { })
                continueButton.isEnabled = true
            } else {
                // The real work runs when the animation finishes, by which time the fragment may
                // be detached; isAdded guards against using a detached activity.
                AnimationHelper.animateQuizButtonButtonPress(continueButton, Runnable {
                    log("[ProvideEmailFragment::continueButton.setOnClickListener] validateEmail")
                    log("[ProvideEmailFragment::continueButton.setOnClickListener] isAdded?: $isAdded}")
                    if(isAdded){
                        LocalUser.aggreedToEmailTermUsage(acceptUseOfTerms.isChecked)
                        if(!isEditMode) {
                            onContinuePressed()
                        }else {
                            onSavePressed()
                        }

                        MessagingConfig.setupPushChannels()
                        // Assumes the host activity is MainActivity; the email is pushed to the
                        // CRM only for countries with emailCRM set.
                        if(AppCountry.getAppCountry().emailCRM) (activity as MainActivity).saveEmailToCrm()

                        continueButton.isEnabled = true
                    }
                })
            }
        }
    }

    internal fun getEmailText(): String {
        // The view reference can be null when the view is not created, so this falls back to "".
        return email?.stringText()?.trim() ?: ""
    }

    internal fun validateEmail(): Boolean {
        val emailText = getEmailText()
        // An empty field passes validation so users can continue without an email; only non-empty,
        // malformed text sets the error.
        if (emailText.isNotEmpty() && !emailText.isValidEmail()) {
            email?.error = getString(R.string.s3_setup_wifi_email_error)
            return false
        } else {
            email?.error = null
        }
        return true
    }

    internal fun onSavePressed() {
        storeEmail()
        // The email is stored before going back, so the previous screen sees the new value.
        back()
        (activity as MainActivity).forecastHelper.updateCityTracking()
    }

    private fun createClickableSpan() = object: ClickableSpan() {
        override fun onClick(widget: View?) = onSpanClicked()
    }

    // Clear the email error and open the legal information screen
    private fun onSpanClicked() {
        // Clears any validation error left on the field before the legal screen opens on top.
        email.error = null
        LegalInformationFragment().addToBackStackByFading()
    }

    @OnClick(R.id.backButton)
    fun back() {
        activity.onBackPressed()
    }

    fun onContinuePressed() {
        ViewHelper.vibrateOnPressed()
        storeEmail()

        log("[onContinuePressed] continueWithViewPager: $continueWithViewPager")
        // Inside the pager the top-right button becomes CANCEL before moving to the next page.
        if (continueWithViewPager) {
            oneStepSetupListener?.changeTopRightButtonText(TopRightButtonText.CANCEL)
            oneStepSetupListener?.gotoNextPage()
        } else {
            val nextFragment =
                    when {
                        sharingData != null -> Bundler()
                                .putString(SharingFragment.EXTRA_SHARING_DATA, sharingData)
                                .into(SharingFragment())
                        isAutoSetup -> OneStepSetupViewPagerFragment()
                        else -> ProvideDispenserFragment()
                    }
            nextFragment.replaceToBackStackByFading()
        }
    }

    /**
     * Skipping stores nothing and leaves the top-right button text unchanged.
     */
    fun onSkipPressed() {
        ViewHelper.vibrateOnPressed()

        log("[onSkipPressed] continueWithViewPager: $continueWithViewPager")
        if (continueWithViewPager) {
            oneStepSetupListener?.gotoNextPage()
        } else {
            val nextFragment =
                    when {
                        sharingData != null -> Bundler()
                                .putString(SharingFragment.EXTRA_SHARING_DATA, sharingData)
                                .into(SharingFragment())
                        isAutoSetup -> OneStepSetupViewPagerFragment()
                        else -> ProvideDispenserFragment()
                    }
            nextFragment.replaceToBackStackByFading()
        }
    }

    private fun storeEmail() {
        // The trim predicate removes spaces and ASCII control characters (all chars up to ' ')
        // from both ends.
        val emailText = email.text.toString().trim { it <= ' ' }
        LocalUser.storeEmail(emailText)
        log("[onContinuePressed] storing E-Mail: ${LocalUser.loadEmail()}")

        // Only a changed email in edit mode is reported as a new user.
        if(isEditMode) PubNubDispenserReporting.trackNewUser()
    }

    private fun deleteFromDataBase() {
        log("[deleteFromDataBase]")
        // Resets stored email and consent, then restoreState refreshes the checkbox, field,
        // buttons and delete-link visibility from those values.
        PubNubDispenserReporting.trackNewUser()
        LocalUser.storeEmail("")
        LocalUser.aggreedToEmailTermUsage(false)
        restoreState()
    }

    companion object {
        /**
         * Argument keys read in onViewCreated; CONTINUE_WITH_VIEW_PAGER defaults to false and
         * AUTO_SETUP to true.
         */
        val AUTO_SETUP = "AUTO_SETUP"
        val CONTINUE_WITH_VIEW_PAGER = "CONTINUE_WITH_VIEW_PAGER"
    }

    /**
     * The keyboard is hidden when the email field loses focus.
     */
    override fun viewsThatHideKeyboardWhenLostFocus() = arrayOf<View>(email)
}

/*
 * Runs a two-page screen, held in a ViewFlipper, where the user links an email and a four-digit
 * code through RequestProvider, or resets an existing link. Whether LocalUser holds a non-blank
 * stored email decides which page shows. setupAccount makes that choice first in onViewCreated and
 * again after each successful link or reset. Typing goes into a hidden field whose watcher calls
 * process, which copies the digits into four display views and updates finalCode. handleSaveButton
 * then enables the continue button only for a four-character code and a non-empty email. The
 * linking and reset calls keep their Subscriptions in fields, which are released when each result
 * arrives and in onDestroyView.
 */
package me.sysanor.insecticide.ui.googleHome

import android.annotation.SuppressLint
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.os.Handler
import android.support.annotation.ColorRes
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper

import com.common.android.utils.misc.Bundler
import com.common.android.utils.misc.GsonProvider
import com.solnelix.homemat.R

import me.sysanor.insecticide.animation.AnimationHelper
import me.sysanor.insecticide.misc.asString
import me.sysanor.insecticide.misc.clearText
import me.sysanor.insecticide.misc.fade
import me.sysanor.insecticide.misc.hide
import me.sysanor.insecticide.misc.hideKeyboard
import me.sysanor.insecticide.misc.isValidEmail
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.showKeyboard
import me.sysanor.insecticide.misc.stringText
import me.sysanor.insecticide.misc.underline
import me.sysanor.insecticide.models.googleHome.GoogleHomeResponseBody
import me.sysanor.insecticide.network.RequestProvider
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.popups.GoogleHomeDisclaimerPopup
import me.sysanor.insecticide.ui.popups.GoogleHomeMessagePopup
import me.sysanor.insecticide.ui.popups.GoogleHomeResetPopup
import me.sysanor.insecticide.ui.popups.GoogleHomeSecurityCodePopup
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

import net.vallavan.android.deviceinfo.library.misc.Callback

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The default arguments supply the layout and container resource ids that the two overridden
 * properties expose.
 */
class GoogleHomeSetupFragment(override val layout: Int = R.layout.fragment_google_home,
                              override val container: Int = R.id.fragment_container_tabs) : BaseFragment() {

    companion object {
        /**
         * Argument key that showDisclaimerPopup sets to true in the bundle handed to the
         * disclaimer popup.
         */
        val COMING_FROM_GHOME_SETUP = "COMING_FROM_GHOME_SETUP"
    }

    @ColorRes
    override fun onEnterStatusBarColor(): Int = R.color.provide_email_actionbar_text_color

    /**
     * Both values are sent by doFulfilmentAndLinking. finalCode is updated on every edit of the
     * hidden field that has at most four characters. finalEmail is copied from the email field
     * only when a continue press with a valid email completes.
     */
    var finalCode = ""
    var finalEmail = ""

    /**
     * setupViews fills these lists in digit order 1 to 4, so index i in digitsViews and in
     * digitsFilledViews refers to the same position. digitsLines ends up with eight entries: the
     * four underlines followed by the four filled markers.
     */
    var digitsViews: MutableList<TextView> = mutableListOf()
    var digitsFilledViews: MutableList<View> = mutableListOf()
    var digitsLines: MutableList<View> = mutableListOf()

    /**
     * Each index must match the child order inside the ViewFlipper, because showView assigns it
     * directly as displayedChild.
     */
    enum class GoogleHomeSetupViews(val index: Int) {
        GOOGLE_HOME_SETUP_VIEW(0),
        GOOGLE_HOME_REGISTERED_VIEW(1)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        log("[onViewCreated]")
        super.onViewCreated(view, savedInstanceState)

        // Resize mode shrinks the window above the keyboard while this screen is shown; onDestroy
        // sets the mode back to unspecified.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // setupAccount clears the hidden field before setupViews attaches its watcher, so process
        // cannot run while the digit lists are still empty.
        setupAccount()

        setupViews()
        // With finalCode still empty this disables the button, and changeImmediately gives the
        // transition zero duration, so the disabled look appears without a fade.
        handleSaveButton(force = null, changeImmediately = true)

        // The disclaimer opens 400 ms later, and only while LocalUser reports no agreement.
        showDisclaimerPopup()
    }

    private fun setupAccount() {
        log("[setupAccount] email: ${LocalUser.googleHomeEmail()}")
        // A blank stored email selects the setup page. Any other value selects the registered
        // page, which then shows that email.
        showView(if (LocalUser.googleHomeEmail().isBlank()) GoogleHomeSetupViews.GOOGLE_HOME_SETUP_VIEW else GoogleHomeSetupViews.GOOGLE_HOME_REGISTERED_VIEW)

        if (LocalUser.googleHomeEmail().isBlank())
            clearRegistredEmail()
        else
            setRegistredEmail()
    }

    private fun setupViews() {
        log("[setupViews]")

        // Clearing first means a second call to setupViews does not append duplicate views and
        // shift the indices that process relies on.
        digitsViews.clear()
        digitsFilledViews.clear()
        digitsLines.clear()
        digitsViews.add(requireView().findViewById(R.id.digit1))
        digitsViews.add(requireView().findViewById(R.id.digit2))
        digitsViews.add(requireView().findViewById(R.id.digit3))
        digitsViews.add(requireView().findViewById(R.id.digit4))
        digitsFilledViews.add(requireView().findViewById(R.id.digit1Filled))
        digitsFilledViews.add(requireView().findViewById(R.id.digit2Filled))
        digitsFilledViews.add(requireView().findViewById(R.id.digit3Filled))
        digitsFilledViews.add(requireView().findViewById(R.id.digit4Filled))
        // Filled markers start hidden; process fades each one in as its digit arrives.
        digitsFilledViews.forEach { it.fade(visible = false) }
        digitsLines.add(requireView().findViewById(R.id.digit1Line))
        digitsLines.add(requireView().findViewById(R.id.digit2Line))
        digitsLines.add(requireView().findViewById(R.id.digit3Line))
        digitsLines.add(requireView().findViewById(R.id.digit4Line))
        // Adding the filled markers here makes handleCodeLines toggle their selected state
        // together with the underlines.
        digitsLines.addAll(digitsFilledViews)
        digitsLines.forEach { it.isSelected = false }

        // The code is typed into the hidden fakeDigits field; the digit views only display it.
        requireView().findViewById<LinearLayout>(R.id.digitsLayout).setOnClickListener {
            // The keyboard is requested for the hidden field 200 ms after the tap on the digit
            // row.
            Handler().postDelayed({
                requireView().findViewById<EditText>(R.id.fakeDigits).showKeyboard()
            }, 200)
        }
        requireView().findViewById<EditText>(R.id.fakeDigits).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit calls process with the full current text, including programmatic
                // setText and clearText calls.
                process(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                log("[beforeTextChanged] $s start=$start count=$count after=$after")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                log("[onTextChanged] $s start=$start before=$before count=$count")
            }
        })
        // A focus change on either field recomputes the selected state from whether the hidden
        // field has focus now.
        requireView().findViewById<EditText>(R.id.fakeDigits).setOnFocusChangeListener { _, _ -> handleCodeLines() }
        // Done on the keyboard moves on just as a fourth digit does. Returning false leaves the
        // action unconsumed, so the default handling still runs.
        requireView().findViewById<EditText>(R.id.fakeDigits).setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_DONE)
                doneEnteringCode()

            false
        }

        requireView().findViewById<EditText>(R.id.email).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every email edit re-evaluates the continue button, so clearing the email
                // disables it again.
                handleSaveButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                log("[beforeTextChanged] $s start=$start count=$count after=$after")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                log("[onTextChanged] $s start=$start before=$before count=$count")
            }
        })
        requireView().findViewById<EditText>(R.id.email).setOnFocusChangeListener { _, _ ->
            handleCodeLines()
        }

        // The reset popup's cancel callback is what dismisses the popup and starts doReset through
        // resetConnection.
        requireView().findViewById<TextView>(R.id.resetConnection).setOnClickListener {
            GoogleHomeResetPopup().apply {
                onCancelPressedListener = object : Callback<PopupMessageDialogFragment> {
                    override fun onComplete(dialog: PopupMessageDialogFragment) {
                        dialog.dismiss()
                        resetConnection()
                    }
                }
            }.show()
        }
        underline(requireView().findViewById(R.id.forgotSecurityCode))
        requireView().findViewById<TextView>(R.id.forgotSecurityCode).setOnClickListener { GoogleHomeSecurityCodePopup().show() }
        requireView().findViewById<LinearLayout>(R.id.back).setOnClickListener {
            requireActivity().onBackPressed()
        }
        // Okay reuses the back action by clicking the back layout, so both leave through the
        // activity's back handling.
        requireView().findViewById<Button>(R.id.okayButton).setOnClickListener { requireView().findViewById<LinearLayout>(R.id.back).performClick() }

        // This cast throws unless the continue button's background is a TransitionDrawable. With
        // cross-fade on, the first layer fades out while the second fades in; disableButton moves
        // toward the second layer and enableButton reverses it.
        val saveButtonBackground = requireView().findViewById<Button>(R.id.continueButton).background as TransitionDrawable
        saveButtonBackground.isCrossFadeEnabled = true
    }

    private fun showDisclaimerPopup() {
        if (!LocalUser.hasAgreedToGoogleHome()) {
            Handler().postDelayed(
                    {
                        Bundler()
                                .putBoolean(COMING_FROM_GHOME_SETUP, true)
                                .into(GoogleHomeDisclaimerPopup())
                                .show()
                    },
                    400)
        }
    }

    private fun showView(view: GoogleHomeSetupViews) {
        log("[showView] view: $view")
        // On the setup page both fields are cleared. Once the watcher is attached, clearing the
        // hidden field runs process with an empty string, which hides all digits and disables the
        // button.
        requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = view.index

        when (view) {
            GoogleHomeSetupViews.GOOGLE_HOME_SETUP_VIEW -> {
                clearText(requireView().findViewById(R.id.email))
                clearText(requireView().findViewById(R.id.fakeDigits))
            }
            else -> {
            }
        }
    }

    private fun handleCodeLines() {
        // All eight views in digitsLines share one selected state, which is true exactly while the
        // hidden field holds focus.
        digitsLines.forEach { it.isSelected = requireView().findViewById<EditText>(R.id.fakeDigits).hasFocus() }
    }

    private fun process(code: String) {
        log("[process] code: $code")

        // Longer text is cut back to four characters. setText re-enters process through the
        // watcher with the trimmed value, and the cursor move is posted so it runs after that text
        // is in place. Example: pasting 12345 sets 1234, which then takes the else branch.
        if (code.length > 4) {
            requireView().findViewById<EditText>(R.id.fakeDigits).apply {
                setText(code.substring(0, 4))
                post {
                    setSelection(text.length)
                }
            }
        } else {
            finalCode = code
            var index = 0
            // Characters are not checked; whatever sits in the hidden field is shown, and its
            // filled marker fades in with it.
            code.toCharArray().forEach {
                digitsViews[index++].apply {
                    fade(visible = true)
                    text = it.toString()
                }
                digitsFilledViews[index - 1].apply { fade(visible = true) }
            }
            // For a code of length n, positions n to 3 are blanked. Example: 12 hides positions 2
            // and 3, a four-digit code gives the empty range 4..3, and an empty code clears all
            // four.
            for (i in code.length..3) {
                digitsViews[i].text = ""
                digitsViews[i].fade(visible = false)
                digitsFilledViews[i].fade(visible = false)
            }

            // A full code delays the button update by 200 ms. Shorter codes still post it, so it
            // runs after this call returns.
            Handler().postDelayed(
                    {
                        handleSaveButton()
                    },
                    if (code.length == 4) 200
                    else 0)

            // A fourth digit finishes entry automatically, without waiting for the Done key.
            if (code.length == 4)
                doneEnteringCode()
        }
    }

    /**
     * An empty email takes focus and the keyboard. Otherwise the keyboard is hidden from the
     * hidden field and focus moves to the continue button.
     */
    private fun doneEnteringCode() {
        if (requireView().findViewById<EditText>(R.id.email).stringText().isEmpty()) {
            requireView().findViewById<EditText>(R.id.email).apply {
                requestFocus()
                requireView().findViewById<EditText>(R.id.email).showKeyboard()
            }
        } else
            requireView().findViewById<EditText>(R.id.fakeDigits).apply {
                hideKeyboard()
                requireView().findViewById<Button>(R.id.continueButton).requestFocus()
            }
    }

    /**
     * A null force derives the state: enabled only when finalCode has exactly four characters and
     * the email text is non-empty. A three-digit code or a blank email keeps the button disabled.
     * True or false skips that check.
     */
    private fun handleSaveButton(force: Boolean? = null, changeImmediately: Boolean = false) {
        log("[handleSaveButton]")

        when (force) {
            null -> {
                if (finalCode.length == 4 && requireView().findViewById<EditText>(R.id.email).stringText().isNotEmpty())
                    enableButton(changeImmediately)
                else
                    disableButton(changeImmediately)
            }
            true -> {
                enableButton(changeImmediately)
            }
            false -> {
                disableButton(changeImmediately)
            }
        }
    }

    private fun disableButton(changeImmediately: Boolean = false) {
        log("[disableButton]")

        // The guard makes repeated calls harmless, so the transition and the listener change
        // happen only when the state really changes.
        if (requireView().findViewById<Button>(R.id.continueButton).isEnabled) {
            requireView().findViewById<Button>(R.id.continueButton).apply {
                isEnabled = false
                (background as TransitionDrawable).startTransition(if (changeImmediately) 0 else 200)

                // With the listener removed, taps do nothing until enableButton installs a new
                // one.
                setOnClickListener(null)
            }
        }
    }

    private fun enableButton(changeImmediately: Boolean = false) {
        log("[enableButton]")

        // Mirrors disableButton: reverseTransition returns the background to its first layer, the
        // enabled look, and a new click handler is installed.
        if (!requireView().findViewById<Button>(R.id.continueButton).isEnabled) {
            requireView().findViewById<Button>(R.id.continueButton).apply {
                isEnabled = true
                (background as TransitionDrawable).reverseTransition(if (changeImmediately) 0 else 200)

                setOnClickListener {
                    // The button is disabled at once so a second tap cannot start another request
                    // while validation and the press animation run.
                    isEnabled = false

                    activity?.hideKeyboard()

                    val weakThis = this@GoogleHomeSetupFragment
                    weakThis.log("[enableButton] onClick, isAdded: $isAdded")
                    // An invalid email still plays the press animation but sends nothing, and the
                    // button is turned back on right away.
                    if (validateEmail())
                        AnimationHelper.animateQuizButtonButtonPress(this, Runnable {
                            weakThis.log("[onClick] validateEmail")
                            weakThis.log("[onClick] isAdded?: $isAdded}")

                            // The animation callback can run after the fragment is detached, so
                            // requireView is reached only while isAdded holds.
                            if (weakThis.isAdded) {
                                finalEmail = weakThis.requireView().findViewById<EditText>(R.id.email).stringText()

                                weakThis.doFulfilmentAndLinking()

                                isEnabled = true
                            }
                        })
                    else {
                        AnimationHelper.animateQuizButtonButtonPress(this, Runnable { })
                        isEnabled = true
                    }
                }
            }
        }
    }

    private fun validateEmail(): Boolean {
        // Returns false only for a non-empty email that isValidEmail rejects; in that case the
        // field gets an error, focus and the keyboard. An empty email returns true here.
        if (requireView().findViewById<EditText>(R.id.email).stringText().isNotEmpty() && !isValidEmail(requireView().findViewById<EditText>(R.id.email).stringText())) {

            requireView().findViewById<EditText>(R.id.email).apply {
                error = getString(R.string.s3_setup_wifi_email_error)

                requestFocus()
                requireView().findViewById<EditText>(R.id.email).showKeyboard()
            }

            return false
        }
        // Clears any earlier error once the check passes.
        requireView().findViewById<EditText>(R.id.email).error = null

        return true
    }

    /**
     * Kept so the result handlers and onDestroyView can unsubscribe this request.
     */
    var doFulfilmentAndLinkingSubscription: Subscription? = null

    @SuppressLint("CheckResult")
    fun doFulfilmentAndLinking() {
        log("[doFulfilmentAndLinking]")

        // For the length of the request, the loading views replace the continue button and the
        // email field.
        loadingLinking(true)

        // The request runs on a new thread, and its results are delivered on the main thread,
        // where the handlers touch views.
        doFulfilmentAndLinkingSubscription = RequestProvider.fulfilmentAndLinking(finalEmail, finalCode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            log("[doFulfilmentAndLinking] response: $response")
                            log("[doFulfilmentAndLinking] response code: ${response.code()}")

                            unsubscribeApiSubscription(doFulfilmentAndLinkingSubscription)

                            // When LocalUser's googleHomeForce200 flag is true, any response
                            // counts as success.
                            if (response.isSuccessful || LocalUser.googleHomeForce200()) {
                                loadingLinking(false, true)
                                fulfilmentAndLinkingSuccess()
                            } else {
                                loadingLinking(false)

                                // The error body is parsed as GoogleHomeResponseBody. A missing
                                // body leaves message null, so the generic error string is shown
                                // instead.
                                val message = GsonProvider
                                        .getGson()
                                        .fromJson(response
                                                .errorBody()
                                                ?.string(), GoogleHomeResponseBody::class.java)

                                log("[doFulfilmentAndLinking] message: $message")

                                showMessagePopup(message?.message ?: asString(R.string.error))
                            }
                        },
                        { error ->
                            loadingLinking(false)
                            // Stream errors restore the form and show the generic error.
                            log("[doFulfilmentAndLinking] error, see logs below")

                            error.printStackTrace()

                            unsubscribeApiSubscription(doFulfilmentAndLinkingSubscription)

                            showMessagePopup(asString(R.string.error))
                        })
    }

    private fun fulfilmentAndLinkingSuccess() {
        log("[fulfilmentAndLinkingSuccess]")

        // Stores the email and the code pair. setupAccount then reads the now non-blank email and
        // switches to the registered page.
        LocalUser.googleHomeEmail(finalEmail)
        LocalUser.googleHomeSavedData(Pair(finalEmail, finalCode))
        setupAccount()
    }

    /**
     * Holds the reset request's Subscription, which is released the same way as the linking one.
     */
    var doResetSubscription: Subscription? = null

    @SuppressLint("CheckResult")
    fun doReset() {
        log("[doFulfilmentAndLinking]")

        loadingReset(true)

        // Runs on the same threads as the linking request and uses the same googleHomeForce200
        // override.
        doResetSubscription = RequestProvider.reset()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            log("[doResetSubscription] response: $response")
                            log("[doResetSubscription] response code: ${response.code()}")

                            unsubscribeApiSubscription(doResetSubscription)

                            if (response.isSuccessful || LocalUser.googleHomeForce200()) {
                                loadingReset(false)

                                // A successful response with no body or no message yields an empty
                                // string, which resetSuccess still shows.
                                val message = response.body()?.message ?: ""

                                log("[doResetSubscription] message: $message")

                                resetSuccess(message)
                            } else {
                                loadingReset(false)

                                val message = GsonProvider
                                        .getGson()
                                        .fromJson(response
                                                .errorBody()
                                                ?.string(), GoogleHomeResponseBody::class.java)

                                log("[doFulfilmentAndLinking] message: $message")

                                // On a failed response the parsed error body is only logged; the
                                // popup always shows the generic text.
                                showMessagePopup(asString(R.string.something_went_wrong))
                            }
                        },
                        { error ->
                            loadingReset(false)
                            // Stream errors only restore the reset link; no popup is shown.
                            log("[doResetSubscription] error, see logs below")

                            error.printStackTrace()

                            unsubscribeApiSubscription(doResetSubscription)
                        })
    }

    private fun resetSuccess(message: String) {
        log("[fulfilmentAndLinkingSuccess]")

        // Clearing the stored email, the saved pair and the agreement flag sends setupAccount back
        // to the setup page. The disclaimer will show again on the next onViewCreated.
        LocalUser.googleHomeEmail(null)
        LocalUser.googleHomeSavedData(null)
        LocalUser.hasAgreedToGoogleHome(false)
        setupAccount()

        // Closing this popup leaves the screen through the back action.
        showMessagePopup(message, hideTitle = true, extra = Runnable { requireView().findViewById<LinearLayout>(R.id.back).performClick() })
    }

    private fun showMessagePopup(errorText: String, hideTitle: Boolean = false, extra: Runnable? = null) {
        log("[fulfilmentAndLinkingError] errorText: $errorText")

        // The arguments carry the text and the title flag into the popup. On submit the popup is
        // dismissed and extra is posted to the current thread's Handler.
        Bundler()
                .putString(GoogleHomeMessagePopup.ERROR_TEXT, errorText)
                .putBoolean(GoogleHomeMessagePopup.HIDE_TITLE, hideTitle)
                .into(GoogleHomeMessagePopup()
                        .apply {
                            onSubmitPressedListener = object : Callback<PopupMessageDialogFragment> {
                                override fun onComplete(dialog: PopupMessageDialogFragment) {
                                    dialog.dismiss()
                                    Handler().post(extra)
                                }
                            }
                        })
                .show()
    }

    fun unsubscribeApiSubscription(sub: Subscription? = null) {
        log("[unsubscribeFulfilmentAndLinkingSubscription] sub: $sub")

        // Given a subscription, only that one is released; called with none, as in onDestroyView,
        // both request fields are released.
        if (sub != null)
            sub.unsubscribe()
        else {
            doFulfilmentAndLinkingSubscription?.unsubscribe()
            doResetSubscription?.unsubscribe()
        }
    }

    private fun setRegistredEmail() {
        log("[setRegistredEmail] email: ${LocalUser.googleHomeEmail()}")

        // Shows the stored email with a fade; clearRegistredEmail reverses this with the same
        // iteration value.
        requireView().findViewById<TextView>(R.id.registeredEmail).text = LocalUser.googleHomeEmail()
        requireView().findViewById<TextView>(R.id.registeredEmail).fade(visible = true, iteration = 0.5f)
    }

    private fun clearRegistredEmail() {
        log("[clearRegistredEmail]")

        requireView().findViewById<TextView>(R.id.registeredEmail).text = ""
        requireView().findViewById<TextView>(R.id.registeredEmail).fade(visible = false, iteration = 0.5f)
    }

    private fun resetConnection() {
        log("[resetConnection]")
        doReset()
    }

    private fun loadingLinking(loading: Boolean, handleEmail: Boolean = true) {
        // While loading, loadingView replaces the continue button and emailTemp replaces the email
        // field. emailTemp holds a copy of the email text, so the address stays visible but cannot
        // be edited. Passing false reverses both.
        hide(requireView().findViewById(R.id.continueButton), loading)
        hide(requireView().findViewById(R.id.loadingView), !loading)

        if (handleEmail) {
            requireView().findViewById<TextView>(R.id.emailTemp).text = requireView().findViewById<EditText>(R.id.email).text
            hide(requireView().findViewById(R.id.email), loading)
            hide(requireView().findViewById(R.id.emailTemp), !loading)
        }
    }

    private fun loadingReset(loading: Boolean) {
        // Swaps the reset link for its own loading view while a reset request runs.
        hide(requireView().findViewById(R.id.resetConnection), loading)
        hide(requireView().findViewById(R.id.loadingViewReset), !loading)
    }

    override fun onDestroyView() {
        // Subscriptions are released before the view goes, so result handlers, which call
        // requireView, do not run against a destroyed view.
        unsubscribeApiSubscription()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sets the soft input mode back to unspecified, replacing the resize mode chosen in
        // onViewCreated.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED)
    }
}

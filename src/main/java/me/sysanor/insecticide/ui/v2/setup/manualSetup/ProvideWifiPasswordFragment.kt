/*
 * Collects and confirms the Wi-Fi password for the network chosen earlier in setup, stores it
 * through LocalUser, then fades to the dispenser-name screen. onViewCreated fills the description
 * with the selected network's decoded SSID and wires a shared text watcher, a visibility toggle
 * that switches both fields together, and the back and continue buttons. Continue proceeds only
 * when both fields are equal. The secure window flag set in onViewCreated is cleared in
 * onDestroyView, so the two calls must stay paired.
 */
package me.sysanor.insecticide.ui.v2.setup.manualSetup

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.View
import android.view.WindowManager

import com.common.android.utils.extensions.DeviceExtensions
import com.common.android.utils.extensions.FragmentExtensions
import com.dalrono.android_animations_actions.actions.Actions
import com.dalrono.android_animations_actions.actions.Interpolations
import com.solnelix.homemat.R

import kotlinx.android.synthetic.main.fragment_provide_password.*

import me.sysanor.insecticide.misc.asString
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.ViewHelper
import me.sysanor.insecticide.ui.setup.ProvideDispenserNameFragment

class ProvideWifiPasswordFragment : BaseFragment() {

    /**
     * True while both fields mask their text; it starts masked and flips after each tap on the
     * visibility icon.
     */
    private var passwordHidden = true

    override val layout = R.layout.fragment_provide_password

    override fun onEnterStatusBarColor() = R.color.provide_email_actionbar_text_color

    override fun viewsThatHideKeyboardWhenLostFocus(): Array<View>? = arrayOf(password, passwordConfirmation)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // keeps the entered password out of screenshots and the recents preview
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        val selectedNetworkName = LocalUser.getSelectedWifi()?.getSSIDBase64Decoded() ?: ""
        // The string's %@ placeholder is replaced with the SSID; with no selected network the
        // placeholder is simply removed.
        description.text = R.string.screen006_body.asString().replace("%@", selectedNetworkName)

        // One watcher serves both fields, so an edit to either field hides the mismatch error
        // until the next failed continue.
        val tw = object : TextWatcher {

            override fun afterTextChanged(s: Editable) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                passwordError.show(false)
            }
        }
        password.addTextChangedListener(tw)
        passwordConfirmation.addTextChangedListener(tw)

        passwordVisibilityIcon.setOnClickListener {
            // The choice uses the state before the flip: while hidden, both fields switch to plain
            // text, and while shown, they switch back to masked.
            val method: TransformationMethod = if (passwordHidden) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            passwordConfirmation.transformationMethod = method
            password.transformationMethod = method

            // Puts each cursor at the length of the trimmed text, so for "ab " it lands at 2.
            password.setSelection(password.text.toString().trim { it <= ' ' }.length)
            passwordConfirmation.setSelection(passwordConfirmation.text.toString().trim { it <= ' ' }.length)

            passwordHidden = !passwordHidden

            // Uses the state after the flip: on the first tap passwordHidden becomes false and the
            // icon animates to full opacity, and the next tap fades it back to 0.3.
            val alphaAction = Actions.alpha(if (passwordHidden) 0.3f else 1f, 0.25f, if (passwordHidden) Interpolations.SineEaseOut else Interpolations.SineEaseIn)

            Actions.play(alphaAction, passwordVisibilityIcon!!)
        }

        back.setOnClickListener {
            activity.onBackPressed()
        }

        continueButton.setOnClickListener {
            ViewHelper.vibrateOnPressed()
            DeviceExtensions.hideKeyboard()
            // Both fields are compared exactly as typed, so " abc " does not match
            // "abc".
            val enteredPassword = password.text.toString()
            val enteredPasswordConfirmation = passwordConfirmation.text.toString()

            // A mismatch shows the error and returns before anything is stored; a match clears any
            // error still shown.
            if (enteredPassword != enteredPasswordConfirmation) {
                passwordError.show(true)
                return@setOnClickListener
            } else {
                passwordError.show(false)
            }

            // A network must be selected here, since the !! throws a NullPointerException when
            // none is.
            val selectedNetworkName = LocalUser.getSelectedWifi()!!.getSSIDBase64Decoded()
            // The password, as typed, is stored under the decoded SSID.
            LocalUser.storeWifiPassword(selectedNetworkName, enteredPassword)

            FragmentExtensions.replaceToBackStackByFading(ProvideDispenserNameFragment())
        }
    }

    override fun onDestroyView() {
        // The flag lives on the activity's window, so it would outlast this fragment unless
        // cleared here, before the view is torn down.
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        super.onDestroyView()
    }

}

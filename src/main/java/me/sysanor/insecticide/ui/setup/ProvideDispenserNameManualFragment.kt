/*
 * Lets the user type a dispenser name, stores it in LocalUser and moves on to
 * ProvideGroupNameFragment, the same next step the list screen uses. The name field's length is
 * limited by a text-change listener from Extensions, with the max_device_name_octets integer
 * resource as the limit.
 */
package me.sysanor.insecticide.ui.setup

import android.os.Bundle
import android.view.View

import com.common.android.utils.extensions.ViewExtensions
import com.solnelix.homemat.R

import kotlinx.android.synthetic.main.fragment_provide_dispenser_name_manual.view.*

import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.misc.ifIsEmpty
import me.sysanor.insecticide.misc.replaceToBackStackByFading
import me.sysanor.insecticide.misc.trimmedHint
import me.sysanor.insecticide.misc.trimmedText
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.ViewHelper

class ProvideDispenserNameManualFragment : BaseFragment() {
    /*
     View
     */

    override val layout = R.layout.fragment_provide_dispenser_name_manual
    override fun onEnterStatusBarColor() = R.color.provide_email_actionbar_text_color

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewExtensions.setEditTextUnderlineColor(this.view.name, R.color.provide_edit_text_color)

        // The limit comes from a resource, so it is read again every time the view is created.
        Extensions.adMaxUTF8BytesLengthTextChangedListener(this.view.name, resources.getInteger(R.integer.max_device_name_octets))

        this.view.back.setOnClickListener { activity.onBackPressed() }

        this.view.continue_label.setOnClickListener { onContinuePressed() }
    }

    /**
     * Runs only from the continue label's click. It reads the EditText through view, so it needs
     * the fragment's view to exist. The stored value is the trimmed text, or the trimmed hint when
     * the text is empty.
     */
    fun onContinuePressed() {
        // Gives haptic feedback before the name is saved and the screen changes.
        ViewHelper.vibrateOnPressed()
        // falls back to the hint when nothing was entered
        LocalUser.selectDispenserName(view.name.trimmedText.ifIsEmpty(view.name.trimmedHint))
        replaceToBackStackByFading(ProvideGroupNameFragment())
    }
}

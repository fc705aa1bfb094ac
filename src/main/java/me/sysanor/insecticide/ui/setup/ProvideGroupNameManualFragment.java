/*
 * Lets the user type a dispenser group name when none of the offered names fit. The field gets an
 * underline colour and a length listener whose limit comes from the max_device_name_octets integer
 * resource. On next, the trimmed text is stored as the selected group name, or the trimmed hint if
 * the text is empty. SetupDoneFragment then replaces this screen.
 */
package me.sysanor.insecticide.ui.setup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.android.utils.extensions.FragmentExtensions;
import com.common.android.utils.extensions.ViewExtensions;
import com.solnelix.homemat.spain.R;

import me.sysanor.insecticide.misc.Extensions;
import me.sysanor.insecticide.storage.LocalUser;
import me.sysanor.insecticide.ui.BaseFragment;
import me.sysanor.insecticide.ui.ViewHelper;
import me.sysanor.insecticide.ui.v2.setup.SetupDoneFragment;

public class ProvideGroupNameManualFragment extends BaseFragment {
    @BindView(R.id.name)
    EditText nameLabel;

    @Override
    protected int getLayout() {
        return com.solnelix.homemat.R.layout.fragment_provide_dispenser_group_name_manual;
    }

    @Override
    public int onEnterStatusBarColor() {
        return com.solnelix.homemat.R.color.provide_email_actionbar_text_color;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewExtensions.setEditTextUnderlineColor(nameLabel, com.solnelix.homemat.R.color.provide_edit_text_color);
        // The limit is read from resources each time the view is created and handed to the
        // listener on the name field.
        Extensions.INSTANCE.adMaxUTF8BytesLengthTextChangedListener(nameLabel, getResources().getInteger(com.solnelix.homemat.R.integer.max_device_name_octets));
    }

    @OnClick(R.id.back)
    void back() {
        onBackPressed();
    }

    @OnClick(R.id.next)
    void onContinuePressed() {
        ViewHelper.vibrateOnPressed();
        String name = nameLabel.getText().toString().trim();
        // Text made only of whitespace trims to empty, so typing "   " stores the trimmed hint
        // instead.
        LocalUser.INSTANCE.selectDispenserGroupName(TextUtils.isEmpty(name) ? nameLabel.getHint().toString().trim() : name);
        // Uses the plain fading replace, unlike the back-stack variant used on the list screen.
        FragmentExtensions.replaceByFading(new SetupDoneFragment());
    }

    @Nullable
    @Override
    protected View[] viewsThatHideKeyboardWhenLostFocus() {
        // Gives the name field to the base class, which uses it to hide the keyboard when that
        // field loses focus.
        return new View[]{nameLabel};
    }

}

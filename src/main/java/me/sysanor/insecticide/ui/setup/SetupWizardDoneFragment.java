/*
 * The final setup screen, with two buttons. One replaces this screen with TabsFragment, and the
 * other calls ViewHelper.showNotImplementedInfo. It keeps no state, and its view binding class
 * attaches the click handlers.
 */
package me.sysanor.insecticide.ui.setup;

import butterknife.OnClick;

import com.common.android.utils.extensions.FragmentExtensions;
import com.solnelix.homemat.R;

import me.sysanor.insecticide.ui.BaseFragment;
import me.sysanor.insecticide.ui.ViewHelper;
import me.sysanor.insecticide.ui.v2.tabs.TabsFragment;

public class SetupWizardDoneFragment extends BaseFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_setup_wizard_done;
    }

    @Override
    public int onEnterStatusBarColor() {
        return R.color.provide_email_actionbar_text_color;
    }

    @OnClick(R.id.go_to_device)
    void onGoToDevicePressed() {
        FragmentExtensions.replaceByFading(new TabsFragment());
    }

    @OnClick(R.id.learn_what_you_think)
    void onLearnWhatYouThinkPressed() {
        ViewHelper.showNotImplementedInfo();
    }
}

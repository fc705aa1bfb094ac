/*
 * Fills the label and capabilities text views of a WifiPresenter.ViewHolder from an inflated row,
 * failing if either view id is absent, and nulls them again on unbind.
 */
package me.sysanor.insecticide.ui.v2.setup.manualSetup;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnelix.homemat.spain.R;

public final class WifiPresenter$ViewHolder_ViewBinding implements Unbinder {
    private WifiPresenter.ViewHolder target;

    @UiThread
    public WifiPresenter$ViewHolder_ViewBinding(WifiPresenter.ViewHolder target, View source) {
        this.target = target;
        target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", TextView.class);
        target.capabilities = Utils.findRequiredViewAsType(source, com.solnelix.homemat.R.id.capabilities, "field 'capabilities'", TextView.class);
    }

    @Override
    public void unbind() {
        WifiPresenter.ViewHolder target = this.target;
        // Target is nulled at the end of unbind, so a second call lands here and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.label = null;
        target.capabilities = null;

        this.target = null;
    }
}

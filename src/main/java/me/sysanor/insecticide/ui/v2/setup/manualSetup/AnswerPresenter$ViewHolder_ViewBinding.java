/*
 * Binds the holder's button field to the TextView with id button inside the given row view, and
 * clears that field again on unbind so the holder no longer refers to the view.
 */
package me.sysanor.insecticide.ui.v2.setup.manualSetup;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnelix.homemat.R;

public final class AnswerPresenter$ViewHolder_ViewBinding implements Unbinder {
    private AnswerPresenter.ViewHolder target;

    @UiThread
    public AnswerPresenter$ViewHolder_ViewBinding(AnswerPresenter.ViewHolder target, View source) {
        this.target = target;

        target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", TextView.class);
    }

    @Override
    public void unbind() {
        AnswerPresenter.ViewHolder target = this.target;
        if (target == null) {
            // A second unbind call fails here, because the first call already set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.button = null;
    }
}

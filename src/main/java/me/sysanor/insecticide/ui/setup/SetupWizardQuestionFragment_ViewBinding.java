/*
 * Binds the question image, the label text view and the answer list view of a
 * SetupWizardQuestionFragment. unbind nulls all three fields and throws if it is called again.
 */
package me.sysanor.insecticide.ui.setup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnelix.homemat.R;

public class SetupWizardQuestionFragment_ViewBinding<T extends SetupWizardQuestionFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SetupWizardQuestionFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.questionImage = Utils.findRequiredViewAsType(source, R.id.questionImage, "field 'questionImage'", ImageView.class);
    target.label = Utils.findRequiredViewAsType(source, com.solnelix.homemat.spain.R.id.label, "field 'label'", TextView.class);
    // The list is looked up as a plain View, so only its presence is checked, not its type.
    target.list = Utils.findRequiredView(source, com.solnelix.homemat.spain.R.id.list, "field 'list'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.questionImage = null;
    target.label = null;
    target.list = null;

    this.target = null;
  }
}

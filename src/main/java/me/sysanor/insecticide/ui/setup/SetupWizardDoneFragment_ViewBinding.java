/*
 * Wires the two buttons of SetupWizardDoneFragment to its handler methods through debouncing click
 * listeners. No fragment fields are set. The views are kept here only so unbind can detach the
 * listeners.
 */
package me.sysanor.insecticide.ui.setup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnelix.homemat.R;

public class SetupWizardDoneFragment_ViewBinding<T extends SetupWizardDoneFragment> implements Unbinder {
  protected T target;

  private View goToDeviceView;

  private View learnWhatYouThinkView;

  @UiThread
  public SetupWizardDoneFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // The same local is reused for both lookups. Each view is saved to its own field before the
    // next lookup overwrites the local.
    View view;
    view = Utils.findRequiredView(source, R.id.go_to_device, "method 'onGoToDevicePressed'");
    goToDeviceView = view;
    // Debouncing drops repeat taps that arrive before the listener re-enables itself, so one burst
    // of taps replaces the screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoToDevicePressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.learn_what_you_think, "method 'onLearnWhatYouThinkPressed'");
    learnWhatYouThinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLearnWhatYouThinkPressed();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second call, because target is cleared at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Detaching the listeners releases their captured reference to the fragment.
    goToDeviceView.setOnClickListener(null);
    goToDeviceView = null;
    learnWhatYouThinkView.setOnClickListener(null);
    learnWhatYouThinkView = null;

    this.target = null;
  }
}

/*
 * Binds SetupWizardQuizFragment's view fields from an inflated layout and wires four click
 * handlers: continue label to onContinuePressed, lower back to onLowerBackPressed, next to
 * nextPage, and back layout to back. The constructor must run on the UI thread after the layout
 * exists and before the fragment touches those fields. unbind nulls the fields and detaches the
 * listeners, and calling it a second time throws IllegalStateException.
 */
package me.sysanor.insecticide.ui.setup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnelix.homemat.R;
import com.sbrukhanda.fragmentviewpager.FragmentViewPager;

public class SetupWizardQuizFragment_ViewBinding<T extends SetupWizardQuizFragment> implements Unbinder {
  protected T target;

  /**
   * The four clicked views are kept only so unbind can remove their listeners.
   */
  private View view2131755233;

  private View view2131755563;

  private View view2131755564;

  private View view2131755231;

  @UiThread
  public SetupWizardQuizFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Required lookups fail with a message naming the field (and method) when the view is missing
    // from the layout.
    target.actionBarQuiz = Utils.findRequiredView(source, R.id.actionBarQuiz, "field 'actionBarQuiz'");
    target.setupTitleQuiz = Utils.findRequiredView(source, R.id.setupTitleQuiz, "field 'setupTitleQuiz'");
    view = Utils.findRequiredView(source, com.solnelix.homemat.spain.R.id.continue_label, "field 'continueButton' and method 'onContinuePressed'");
    target.continueButton = Utils.castView(view, com.solnelix.homemat.spain.R.id.continue_label, "field 'continueButton'", TextView.class);
    view2131755233 = view;
    // Debouncing ignores a repeat click that arrives before the previous one has been dispatched,
    // so a double tap does not finish the quiz twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinuePressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.setup_back, "field 'lowerBackButton' and method 'onLowerBackPressed'");
    target.lowerBackButton = Utils.castView(view, R.id.setup_back, "field 'lowerBackButton'", TextView.class);
    view2131755563 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLowerBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.setup_next, "field 'nextButton' and method 'nextPage'");
    target.nextButton = Utils.castView(view, R.id.setup_next, "field 'nextButton'", TextView.class);
    view2131755564 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextPage();
      }
    });
    view = Utils.findRequiredView(source, com.solnelix.homemat.spain.R.id.back, "field 'backLayout' and method 'back'");
    // Stored as a plain View with no type cast, matching the fragment's backLayout field.
    target.backLayout = view;
    view2131755231 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.backLabel = Utils.findRequiredViewAsType(source, R.id.back_label, "field 'backLabel'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, com.solnelix.homemat.spain.R.id.pager_fragments, "field 'viewPager'", FragmentViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Clearing target below marks the bindings as released, so this check rejects a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.actionBarQuiz = null;
    target.setupTitleQuiz = null;
    target.continueButton = null;
    target.lowerBackButton = null;
    target.nextButton = null;
    target.backLayout = null;
    target.backLabel = null;
    target.viewPager = null;

    view2131755233.setOnClickListener(null);
    view2131755233 = null;
    view2131755563.setOnClickListener(null);
    view2131755563 = null;
    view2131755564.setOnClickListener(null);
    view2131755564 = null;
    view2131755231.setOnClickListener(null);
    view2131755231 = null;

    this.target = null;
  }
}

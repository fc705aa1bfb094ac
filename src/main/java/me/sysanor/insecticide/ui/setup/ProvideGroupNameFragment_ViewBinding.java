/*
 * Connects ProvideGroupNameFragment to its inflated layout. The constructor looks up each view by
 * id in source, puts the list into the fragment and keeps the four buttons. Each button's click
 * runs a fragment method through ButterKnife's debouncing listener. unbind clears every reference
 * the constructor set, so it can follow the constructor only once.
 */
package me.sysanor.insecticide.ui.setup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnelix.homemat.R;

/**
 * Binds the group list and the back, next, default-name and manual buttons of
 * ProvideGroupNameFragment, in the form ButterKnife 8 generates.
 */
public class ProvideGroupNameFragment_ViewBinding<T extends ProvideGroupNameFragment> implements Unbinder {
  protected T target;

  private View backView;

  private View nextView;

  private View continueWithDefaultNameView;

  private View manuallyView;

  @UiThread
  public ProvideGroupNameFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws when no view with this id exists or it is not a RecyclerView; the quoted text names
    // the field in that error.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    // The debouncing listener ignores further clicks until the current one has been dispatched, so
    // a fast double tap calls back once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "method 'onContinuePressed'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinuePressed();
      }
    });
    // Both this button and the next button call onContinuePressed, so the fragment cannot tell
    // from the call which one was tapped.
    view = Utils.findRequiredView(source, R.id.continue_with_default_name, "method 'onContinuePressed'");
    continueWithDefaultNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinuePressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.manually, "method 'onManualPressed'");
    manuallyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onManualPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and fails here instead of touching the cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.list = null;

    backView.setOnClickListener(null);
    backView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    continueWithDefaultNameView.setOnClickListener(null);
    continueWithDefaultNameView = null;
    manuallyView.setOnClickListener(null);
    manuallyView = null;

    this.target = null;
  }
}

/*
 * Connects ProvideGroupNameManualFragment to its layout. The constructor puts the name EditText
 * into the fragment and gives the back and next buttons debounced listeners that call the
 * fragment, keeping both buttons for unbind. unbind undoes this and nulls target, so it works once
 * per binding.
 */
package me.sysanor.insecticide.ui.setup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnelix.homemat.R;

/**
 * Binds the name field and the back and next buttons of ProvideGroupNameManualFragment, in the
 * form ButterKnife 8 generates.
 */
public class ProvideGroupNameManualFragment_ViewBinding<T extends ProvideGroupNameManualFragment> implements Unbinder {
  protected T target;

  private View backView;

  private View nextView;

  @UiThread
  public ProvideGroupNameManualFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing view with id name, or one that is not an EditText, throws at construction.
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameLabel'", EditText.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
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
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nameLabel = null;

    // Removing the listeners frees the anonymous classes that hold target, so the buttons stop
    // referencing the fragment.
    backView.setOnClickListener(null);
    backView = null;
    nextView.setOnClickListener(null);
    nextView = null;

    this.target = null;
  }
}

/*
 * Connects a PopupMessageDialogFragment, or a subclass given as T, to its view tree and routes
 * debounced clicks to the matching handlers. The background hitbox must exist. The submit, cancel
 * and three action views are optional, so a dialog layout may hold any subset of them, and only
 * the views that are found get a field and a listener. unbind undoes what the constructor set,
 * with null checks for the optional views, and clears target last.
 */
package me.sysanor.insecticide.ui.popups.parent;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnelix.homemat.R;

public class PopupMessageDialogFragment_ViewBinding<T extends PopupMessageDialogFragment> implements Unbinder {
  protected T target;

  private View backgroundLayoutHitboxView;

  private View submitView;

  private View cancelView;

  private View actionView;

  private View action2View;

  private View action3View;

  @UiThread
  public PopupMessageDialogFragment_ViewBinding(final T target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the hitbox id is missing, which is why unbind clears this view
    // without a null check.
    view = Utils.findRequiredView(source, R.id.background_layout_hitbox, "method 'onBackgroundPressed'");
    backgroundLayoutHitboxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackgroundPressed();
      }
    });
    // findViewById returns null when the layout lacks the id. The field then stays null, and
    // unbind tests that before touching the view.
    view = source.findViewById(com.solnelix.homemat.spain.R.id.submit);
    if (view != null) {
      submitView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSubmitPressed();
        }
      });
    }
    view = source.findViewById(com.solnelix.homemat.spain.R.id.cancel);
    if (view != null) {
      cancelView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onCancel();
        }
      });
    }
    view = source.findViewById(com.solnelix.homemat.spain.R.id.action);
    if (view != null) {
      actionView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onAction();
        }
      });
    }
    view = source.findViewById(com.solnelix.homemat.spain.R.id.action2);
    if (view != null) {
      action2View = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onAction2();
        }
      });
    }
    view = source.findViewById(R.id.action3);
    if (view != null) {
      action3View = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onAction3();
        }
      });
    }
  }

  /**
   * Subclass bindings that override this must call it. It throws IllegalStateException if bindings
   * were already cleared, and it sets target to null only after every listener has been removed.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    backgroundLayoutHitboxView.setOnClickListener(null);
    backgroundLayoutHitboxView = null;
    if (submitView != null) {
      submitView.setOnClickListener(null);
      submitView = null;
    }
    if (cancelView != null) {
      cancelView.setOnClickListener(null);
      cancelView = null;
    }
    if (actionView != null) {
      actionView.setOnClickListener(null);
      actionView = null;
    }
    if (action2View != null) {
      action2View.setOnClickListener(null);
      action2View = null;
    }
    if (action3View != null) {
      action3View.setOnClickListener(null);
      action3View = null;
    }

    this.target = null;
  }
}

/*
 * Connects a DispenserFragment to its view tree. The constructor finds the required nightShiftIcon
 * view, failing if it is absent, and forwards its debounced clicks to onNightShiftIconPressed.
 * unbind drops the fragment and the listener and may run only once; a second call throws
 * IllegalStateException because target is already null.
 */
package me.sysanor.insecticide.ui.dispenser;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnelix.homemat.spain.R;

public final class DispenserFragment_ViewBinding implements Unbinder {
  private DispenserFragment target;

  private View nightShiftIconView;

  @UiThread
  public DispenserFragment_ViewBinding(final DispenserFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.nightShiftIcon, "method 'onNightShiftIconPressed'");
    nightShiftIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNightShiftIconPressed();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    nightShiftIconView.setOnClickListener(null);
    nightShiftIconView = null;
  }
}

/*
 * Connects an AddScheduleFragment's tutorial icon to its onTutorialIconPressed handler through a
 * debouncing click listener, and removes that listener in unbind.
 */
package me.sysanor.insecticide.ui.schedules;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnelix.homemat.spain.R;

public final class AddScheduleFragment_ViewBinding implements Unbinder {
  private AddScheduleFragment target;
  private View view7f08020a;

  @UiThread
  public AddScheduleFragment_ViewBinding(AddScheduleFragment target, View source) {
    this.target = target;

    // Throws if the inflated view has no tutorialIcon; the quoted text names the handler in that
    // error.
    view7f08020a = Utils.findRequiredView(source, R.id.tutorialIcon, "method 'onTutorialIconPressed'");
    view7f08020a.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTutorialIconPressed();
      }
    });
  }

  @Override
  public void unbind() {
    // Unbinding twice throws, because target is nulled at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    view7f08020a.setOnClickListener(null);
    view7f08020a = null;

    target = null;
  }
}

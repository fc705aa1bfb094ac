/*
 * Connects a SchedulesFragment's tutorial icon to onTutorialIconPressed through a debouncing
 * listener, and unbind removes that listener again.
 */
package me.sysanor.insecticide.ui.schedules;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnelix.homemat.spain.R;

public final class SchedulesFragment_ViewBinding implements Unbinder {
  private SchedulesFragment target;
  private View view7f08020a;

  @UiThread
  public SchedulesFragment_ViewBinding(SchedulesFragment target, View source) {
    this.target = target;

    // The lookup fails with an error naming the handler if the layout lacks tutorialIcon.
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
    // A repeated unbind throws, because the first call leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    view7f08020a.setOnClickListener(null);
    view7f08020a = null;

    target = null;
  }
}

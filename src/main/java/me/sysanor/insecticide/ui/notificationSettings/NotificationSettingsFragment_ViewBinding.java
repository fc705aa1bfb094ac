/*
 * Connects a NotificationSettingsFragment to its view tree. The constructor finds the required
 * notificationSettingsBackButton view, failing if it is absent, and forwards its debounced clicks
 * to back(). unbind clears the fragment and the listener and may run only once; a second call
 * throws IllegalStateException because target is already null.
 */
package me.sysanor.insecticide.ui.notificationSettings;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnelix.homemat.spain.R;

public final class NotificationSettingsFragment_ViewBinding implements Unbinder {
  private NotificationSettingsFragment target;

  private View backView;

  @UiThread
  public NotificationSettingsFragment_ViewBinding(final NotificationSettingsFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.notificationSettingsBackButton, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}

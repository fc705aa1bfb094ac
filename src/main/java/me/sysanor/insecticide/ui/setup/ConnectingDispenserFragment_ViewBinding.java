/*
 * Connects a ConnectingDispenserFragment to its layout. The constructor looks up the two pulse
 * icons, the main icon and two text views, writes them into the fragment's fields, and routes
 * clicks on the main icon to onMainIconPressed. unbind reverses all of this once.
 */
package me.sysanor.insecticide.ui.setup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnelix.homemat.R;

public class ConnectingDispenserFragment_ViewBinding<T extends ConnectingDispenserFragment> implements Unbinder {
  /**
   * unbind sets this to null, and a null value marks the binding as already cleared.
   */
  protected T target;

  /**
   * Kept here so unbind can still remove the click listener after the fragment's mainIcon field
   * has been nulled.
   */
  private View mainIconView;

  @UiThread
  public ConnectingDispenserFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.grayPulse = Utils.findRequiredViewAsType(source, R.id.pulse_icon_gray, "field 'grayPulse'", ImageView.class);
    target.greenPulse = Utils.findRequiredViewAsType(source, R.id.pulse_icon, "field 'greenPulse'", ImageView.class);
    // One lookup serves both the field and the click handler. findRequiredView throws with the
    // quoted description if the id is missing, and castView throws if the view is not an
    // ImageView.
    View view = Utils.findRequiredView(source, R.id.main_icon, "field 'mainIcon' and method 'onMainIconPressed'");
    target.mainIcon = Utils.castView(view, R.id.main_icon, "field 'mainIcon'", ImageView.class);
    mainIconView = view;
    // The debouncing listener drops repeat taps that arrive before it re-enables itself, so one
    // burst of taps runs onMainIconPressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMainIconPressed();
      }
    });
    target.description = Utils.findRequiredViewAsType(source, com.solnelix.homemat.spain.R.id.description, "field 'description'", TextView.class);
    target.progressText = Utils.findRequiredViewAsType(source, com.solnelix.homemat.spain.R.id.progressText, "field 'progressText'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second call fails here instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.grayPulse = null;
    target.greenPulse = null;
    target.mainIcon = null;
    target.description = null;
    target.progressText = null;

    mainIconView.setOnClickListener(null);
    mainIconView = null;

    this.target = null;
  }
}
